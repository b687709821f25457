/*
 * Lets the rows of a ListView be picked up with a long press and dragged when dragging is enabled.
 * trackLongPress, called from both onInterceptTouchEvent and onTouchEvent, posts startDrag on a
 * press and withdraws it if the finger moves past the slop or lifts. startDrag snapshots the
 * pressed row into a bitmap, hides the row, sets isdraging and sends cancel events so the list and
 * its rows drop the press. From then on interception keeps the gesture, onTouchEvent reports each
 * new row under the finger to the DragListener, and dispatchDraw paints the bitmap at the finger.
 * stopDrag, on lift or cancel, shows the row again and clears the drag state.
 */
package com.bralarel.ejianli.view.drapListview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 长按拖动排序的ListView。setDragEnabled(true)后长按一行将它拿起，行的影像跟随手指移动；
 * 经过的目标行改变时回调DragListener.drag(拿起的位置, 目标位置)。拖动期间isdraging为true，
 * 松手后置为false并重新布局，数据的实际移动由监听方完成。
 */
public class DragSortListView extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    /**
     * 是否正在拖动
     */
    public boolean isdraging = false;

    private boolean dragEnabled;
    private DragListener dragListener;
    private final int touchSlop;
    private final Paint floatPaint = new Paint();
    /**
     * Snapshot of the picked-up row drawn under the finger; null when no drag is running.
     */
    private Bitmap floatBitmap;
    /**
     * Row view made invisible during the drag and shown again by stopDrag.
     */
    private View hiddenChild;
    /**
     * Position where the drag started; it stays fixed, so every callback reports the original
     * position.
     */
    private int fromPosition = INVALID_POSITION;
    private int toPosition = INVALID_POSITION;
    /**
     * touchY is the finger's current y and positions the floating bitmap.
     */
    private float downX, downY, touchY;
    /**
     * Keeps the grabbed point under the finger, e.g. a press 30 px below the row's top draws the
     * bitmap at touchY - 30.
     */
    private float grabOffsetY;

    /**
     * Kept as one instance so removeCallbacks can withdraw the pending pick-up.
     */
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            startDrag();
        }
    };

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // An alpha of 180 out of 255 makes the floating copy translucent.
        floatPaint.setAlpha(180);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
        if (!enabled) {
            // Withdraws a pending pick-up; a drag already running continues until the finger
            // lifts.
            removeCallbacks(startDrag);
        }
    }

    public void setDragListener(DragListener listener) {
        this.dragListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackLongPress(ev);
        // Once dragging, the list keeps intercepting so rows get no more events.
        return isdraging || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackLongPress(ev);
        if (!isdraging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                touchY = ev.getY();
                // Sampling at the horizontal centre maps any finger x to a row; points between
                // rows or outside the list give INVALID_POSITION and are ignored.
                int position = pointToPosition(getWidth() / 2, (int) touchY);
                // The listener is called only when the target row changes, not on every move.
                if (position != INVALID_POSITION && position != toPosition) {
                    toPosition = position;
                    if (dragListener != null) {
                        dragListener.drag(fromPosition, toPosition);
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                stopDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * 按住不动超过长按时间后开始拖动，移动或抬起则取消
     */
    private void trackLongPress(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                touchY = downY;
                // Removing before posting leaves one pending pick-up even when the same press is
                // seen by both interception and onTouchEvent.
                removeCallbacks(startDrag);
                if (dragEnabled && !isdraging) {
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement past the slop before the timeout means a scroll, so the pick-up is
                // withdrawn.
                if (!isdraging && (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop)) {
                    removeCallbacks(startDrag);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                break;
            default:
                break;
        }
    }

    private void startDrag() {
        // The press point is used because the finger cannot have moved past the slop while the
        // callback was pending.
        int position = pointToPosition((int) downX, (int) downY);
        if (position == INVALID_POSITION) {
            return;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        // A row with no size cannot be copied, since createBitmap needs positive dimensions.
        if (child == null || child.getWidth() <= 0 || child.getHeight() <= 0) {
            return;
        }
        floatBitmap = Bitmap.createBitmap(child.getWidth(), child.getHeight(), Bitmap.Config.ARGB_8888);
        child.draw(new Canvas(floatBitmap));
        grabOffsetY = downY - child.getTop();
        hiddenChild = child;
        child.setVisibility(View.INVISIBLE);
        fromPosition = position;
        toPosition = position;
        isdraging = true;
        // The row under the finger no longer gets this touch; the list drives the drag from here.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A synthetic cancel at the press point goes to the list and to each visible row, so
        // pressed states and pending clicks end.
        MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, downX, downY, 0);
        super.onTouchEvent(cancel);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).dispatchTouchEvent(cancel);
        }
        cancel.recycle();
        invalidate();
    }

    private void stopDrag() {
        isdraging = false;
        if (hiddenChild != null) {
            hiddenChild.setVisibility(View.VISIBLE);
            hiddenChild = null;
        }
        floatBitmap = null;
        fromPosition = INVALID_POSITION;
        toPosition = INVALID_POSITION;
        // The relayout lets layout-change listeners act on the finished drag.
        requestLayout();
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (isdraging && floatBitmap != null) {
            // The copy is drawn at x 0 across the full row width, with only y following the
            // finger.
            canvas.drawBitmap(floatBitmap, 0, touchY - grabOffsetY, floatPaint);
        }
    }
}
