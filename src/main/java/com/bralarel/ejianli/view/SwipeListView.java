/*
 * Extends ListView so that a sideways drag on a SwipeItemLayout row slides that row with the
 * finger and, on release, snaps it open or closed, while at most one row is tracked as open. On
 * each press, onInterceptTouchEvent records the press point, the row under it and that row's
 * starting offset, and closes any other open row. Once the finger travels sideways past the touch
 * slop and further than it travels vertically, the gesture is claimed. onTouchEvent then moves the
 * row and settles it on lift, reading the press state, touchItem, startOffset and the swiping flag
 * that interception stored.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行可左滑的ListView：横向滑动SwipeItemLayout行时露出它的右侧菜单，同时只保持一行打开
 */
public class SwipeListView extends ListView {

    /**
     * Pixels a finger must travel sideways before a drag counts as a swipe.
     */
    private final int touchSlop;
    /**
     * Row under the current press, or null when the press is not on a SwipeItemLayout;
     * isHorizontalSwipe refuses to start a swipe in that case, so while swiping this is never
     * null.
     */
    private SwipeItemLayout touchItem;
    /**
     * Row left open by the last swipe; it is closed when a later press lands anywhere else.
     */
    private SwipeItemLayout openItem;
    /**
     * startOffset is the row's offset at press time, so a drag on an already open row continues
     * from where that row sits.
     */
    private float downX, downY, startOffset;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchItem = itemAt(ev.getX(), ev.getY());
                // A press on any other row or on empty space closes the open row first, which
                // keeps at most one row open.
                if (openItem != null && openItem != touchItem) {
                    openItem.close();
                    openItem = null;
                }
                // Finger travel is added to this value, e.g. an open row at -120 dragged 40 px to
                // the right lands at -80.
                startOffset = touchItem != null ? touchItem.getOffset() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isHorizontalSwipe(ev)) {
                    swiping = true;
                    // Returning true takes the rest of the gesture away from the row; later events
                    // arrive in onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return swiping || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no child took the press, events come straight here without passing
        // onInterceptTouchEvent, so the swipe has to be detected here as well.
        if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
            swiping = true;
            // The list forgets the press, so the row is not clicked when the finger lifts.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!swiping) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // e.g. startOffset 0, downX 300 and finger at 220 give an offset of -80.
                touchItem.setOffset(startOffset + ev.getX() - downX);
                break;
            // A cancel settles the row like a lift; with a 200 px menu an offset of -120 opens the
            // row and -80 closes it.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Past half of the menu width the row snaps open, otherwise it closes.
                if (touchItem.getOffset() < -touchItem.getMenuWidth() / 2f) {
                    touchItem.open();
                    openItem = touchItem;
                } else {
                    touchItem.close();
                    openItem = null;
                }
                swiping = false;
                break;
            default:
                break;
        }
        // While swiping every event is consumed, so the list neither scrolls nor clicks.
        return true;
    }

    /**
     * e.g. with a slop of 16, dx -30 and dy 10 is a swipe, while dx -30 and dy 40 is not.
     */
    private boolean isHorizontalSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        return touchItem != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy);
    }

    /**
     * pointToPosition gives an adapter position; subtracting the first visible position turns it
     * into a child index. Rows that are not SwipeItemLayout give null.
     */
    private SwipeItemLayout itemAt(float x, float y) {
        int position = pointToPosition((int) x, (int) y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
    }
}
