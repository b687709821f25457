/*
 * Single-column wheel that draws the setData items with the selected one centred between two
 * lines, with its neighbours above and below, and lets the user drag or tap to change the
 * selection. onTouchEvent moves the selection row by row during a drag and keeps the leftover
 * distance in offsetY, which onDraw adds to every row. On release the offset resets, and the
 * listener hears only of a change made in that gesture. setSelected does not notify the listener.
 */
package com.bralarel.ejianli.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * 单列滚轮选择器：从setData给的文字中上下拖动或点击选择一项，选择改变后回调onSelect
 */
public class JournalPickerView extends View {

    public interface onSelectListener {
        void onSelect(String text);
    }

    /**
     * The height is split into this many rows, which sets both the row height and the default
     * height in onMeasure.
     */
    private static final int VISIBLE_ROWS = 5;

    private final List<String> data = new ArrayList<String>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private int selected;
    private onSelectListener listener;
    private float downY, lastY, offsetY;
    /**
     * moved marks a drag past the touch slop, which turns off tap selection. changed marks any
     * selection change in the current gesture.
     */
    private boolean moved, changed;

    public JournalPickerView(Context context) {
        this(context, null);
    }

    public JournalPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // Keeps selected inside the new list. For an empty list, min gives -1 and max lifts it to
        // 0.
        selected = Math.max(0, Math.min(selected, data.size() - 1));
        invalidate();
    }

    /**
     * 选中第index项(不回调监听)
     */
    public void setSelected(int index) {
        if (index >= 0 && index < data.size()) {
            selected = index;
            invalidate();
        }
    }

    public void setOnSelectListener(onSelectListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return (float) getHeight() / VISIBLE_ROWS;
    }

    private void select(int index) {
        if (index != selected && index >= 0 && index < data.size()) {
            selected = index;
            changed = true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is 40dp per row, e.g. 200 px at density 1. resolveSize uses it unless
        // the parent's spec says otherwise.
        int def = (int) (VISIBLE_ROWS * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemH = itemHeight();
        float centerY = getHeight() / 2f;
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawLine(0, centerY - itemH / 2, getWidth(), centerY - itemH / 2, paint);
        canvas.drawLine(0, centerY + itemH / 2, getWidth(), centerY + itemH / 2, paint);
        // Draws one extra row past each edge, with k running from -3 to 3, so a row sliding in
        // during a drag is already painted.
        for (int k = -VISIBLE_ROWS / 2 - 1; k <= VISIBLE_ROWS / 2 + 1; k++) {
            int i = selected + k;
            if (i < 0 || i >= data.size()) {
                continue;
            }
            boolean center = k == 0;
            paint.setColor(center ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
            paint.setTextSize(itemH * (center ? 0.5f : 0.4f));
            float y = centerY + k * itemH + offsetY;
            // Subtracting half of descent plus ascent centres the text vertically on y.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemH = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the drag away from the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = lastY = event.getY();
                offsetY = 0;
                moved = false;
                changed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (itemH <= 0) {
                    break;
                }
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down by one row height shows the previous item, dragging up the next.
                while (offsetY > itemH / 2 && selected > 0) {
                    // Each step moves one row and takes one row height off the offset. For
                    // example, with itemH 40, a 100 px drag down goes two rows back and leaves an
                    // offset of 20.
                    select(selected - 1);
                    offsetY -= itemH;
                }
                while (offsetY < -itemH / 2 && selected < data.size() - 1) {
                    select(selected + 1);
                    offsetY += itemH;
                }
                // At the first or last item the loops stop, so this clamp keeps the wheel from
                // moving more than half a row past its ends.
                offsetY = Math.max(-itemH / 2, Math.min(itemH / 2, offsetY));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!moved && itemH > 0 && event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on a row above or below the centre selects that row.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemH);
                    // For example, with height 200 and itemH 40, a tap at y 170 gives (170-100)/40
                    // = 1.75, which rounds to 2, so the row two below the centre is chosen. The
                    // result is clamped to the list.
                    select(Math.max(0, Math.min(data.size() - 1, selected + rows)));
                }
                offsetY = 0;
                invalidate();
                // Fires once per gesture with the final selection, and never for an empty list.
                if (changed && listener != null && !data.isEmpty()) {
                    listener.onSelect(data.get(selected));
                }
                changed = false;
                break;
            default:
                break;
        }
        return true;
    }
}
