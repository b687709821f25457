/*
 * A list row that stacks a menu view under a content view in a FrameLayout and opens by sliding
 * the content left. The open amount is kept in offset, clamped between minus the menu width and
 * zero, and applied as the content's translation. Opening, closing and a caller driving a swipe
 * all go through setOffset, which also hides the menu whenever the row is fully closed.
 */
package com.bralarel.ejianli.view;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可左滑的列表行：内容视图盖在右侧菜单视图上，内容左移后露出菜单。滑动由SwipeListView驱动。
 */
public class SwipeItemLayout extends FrameLayout {

    private final View contentView;
    private final View rightView;
    private float offset;

    /**
     * @param contentView   行内容
     * @param rightView     左滑后露出的右侧菜单
     * @param contentParams 内容的布局参数，null时宽度填满、高度包裹
     * @param rightParams   菜单的布局参数，null时靠右、宽度包裹、高度填满
     */
    public SwipeItemLayout(View contentView, View rightView, ViewGroup.LayoutParams contentParams,
            ViewGroup.LayoutParams rightParams) {
        super(contentView.getContext());
        this.contentView = contentView;
        this.rightView = rightView;
        if (rightParams == null) {
            rightParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL);
        }
        if (contentParams == null) {
            contentParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The menu is added first so that the content, added second, draws over it.
        addView(rightView, rightParams);
        addView(contentView, contentParams);
        // The content must hide the menu beneath it while the row is closed.
        if (contentView.getBackground() == null) {
            contentView.setBackgroundColor(Color.WHITE);
        }
        // The row starts closed, which also makes the menu invisible.
        setOffset(0);
    }

    public int getMenuWidth() {
        // Measured width, so it is 0 before layout and the row cannot open until then.
        return rightView.getWidth();
    }

    public float getOffset() {
        return offset;
    }

    /**
     * 内容视图的左移距离，范围 -菜单宽度 到 0
     */
    public void setOffset(float offset) {
        // Clamped so the content slides at most the menu width and never to the right; with a 200
        // px menu, -250 becomes -200 and 30 becomes 0.
        this.offset = Math.max(-getMenuWidth(), Math.min(0, offset));
        contentView.setTranslationX(this.offset);
        // A closed row keeps its menu out of reach of taps.
        rightView.setVisibility(this.offset < 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public boolean isOpen() {
        return offset < 0;
    }

    public void open() {
        setOffset(-getMenuWidth());
    }

    public void close() {
        setOffset(0);
    }
}
