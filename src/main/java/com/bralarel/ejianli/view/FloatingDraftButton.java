/*
 * A floating action button that can be dragged by changing its translation while none of its
 * registered menu buttons is visible. On press it records the raw touch point and the current
 * translation. Once a move goes beyond the system touch slop, it enters drag mode, cancels the
 * pending click in the base class and offsets the translation by the finger's movement. A gesture
 * that never becomes a drag goes to FloatingActionButton unchanged, so normal click listeners
 * still fire.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 可拖动的悬浮菜单按钮。registerButton登记的子按钮在菜单收起时隐藏；
 * 菜单收起(没有子按钮显示)时可以拖动位置，点击由AnimationUtil.slideButtons展开或收起子按钮。
 */
public class FloatingDraftButton extends FloatingActionButton {

    /**
     * Registered menu buttons; their visibility alone decides whether the menu counts as open.
     */
    private final List<FloatingActionButton> buttons = new ArrayList<FloatingActionButton>();
    private final int touchSlop;
    /**
     * Raw screen coordinates are used because the view itself moves while dragging, which would
     * shift view-local coordinates.
     */
    private float downRawX, downRawY, downTransX, downTransY;
    private boolean dragging;

    public FloatingDraftButton(Context context) {
        this(context, null);
    }

    public FloatingDraftButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 登记一个菜单子按钮，菜单初始为收起状态，所以它先被隐藏
     */
    public void registerButton(FloatingActionButton button) {
        // Null and repeated registrations are ignored, so each button appears once.
        if (button != null && !buttons.contains(button)) {
            buttons.add(button);
            button.setVisibility(View.GONE);
        }
    }

    /**
     * @return 已登记的子按钮，按登记顺序
     */
    public List<FloatingActionButton> getButtons() {
        // The live list is returned, so callers can change the registration through it.
        return buttons;
    }

    /**
     * @return 菜单收起(没有子按钮显示)时为true，这时按钮可以拖动
     */
    public boolean isDraftable() {
        // An empty list counts as closed, so a button with no registered children can always be
        // dragged.
        for (FloatingActionButton button : buttons) {
            if (button.getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downTransX = getTranslationX();
                downTransY = getTranslationY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // A drag starts only from a closed menu and only past touch slop; with a slop of 8
                // px, a move of (6, 6) is about 8.5 px and starts one.
                if (!dragging && isDraftable() && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    // The press is cancelled so lifting the finger does not count as a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    // The total offset from the press point is added to the translation held at
                    // press time, not accumulated per event.
                    setTranslationX(downTransX + dx);
                    setTranslationY(downTransY + dy);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished drag is consumed, so the base class never sees its release.
                if (dragging) {
                    dragging = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
