/*
 * Draws a month grid of eight equal rows: a header with arrows, the weekday names, then six weeks
 * starting on Sunday. Touches become month changes or day selections. month holds midnight on the
 * 1st of the shown month, and every drawn or tapped cell's date is derived from it through
 * dayOfCell, so onDraw and onTap agree on the layout. Swipes and arrow taps call changeMonth;
 * tapping a day sets or clears selected, redraws, and then notifies the optional listener.
 */
package com.bralarel.ejianli.ui.personnel.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：顶部"‹ yyyy年M月 ›"点左右箭头(或左右滑动)切换月份，点日期选中，再点一次取消选中
 */
public class CalendarView extends View {

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);

        void onDateUnselected(Date date);
    }

    public interface OnMonthChangedListener {
        void onChangedToPreMonth(Date dateOfMonth);

        void onChangedToNextMonth(Date dateOfMonth);
    }

    private static final String[] WEEKS = {"日", "一", "二", "三", "四", "五", "六"};
    /**
     * Six weeks cover any month: a 1st falling on Saturday leaves 6 leading cells, and 6 + 31 =
     * 37, which is no more than 42.
     */
    private static final int ROWS = 6;

    /**
     * 显示的月份的1日
     */
    private final Calendar month = Calendar.getInstance();
    /**
     * Compared only by year and day of year, so its time of day does not matter.
     */
    private final Calendar today = Calendar.getInstance();
    /**
     * Null when nothing is selected; otherwise a dayOfCell result at midnight.
     */
    private Calendar selected;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private OnDateSelectedListener dateSelectedListener;
    private OnMonthChangedListener monthChangedListener;
    /**
     * Recorded on ACTION_DOWN and compared on ACTION_UP to tell a tap from a swipe.
     */
    private float downX, downY;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        month.set(Calendar.DAY_OF_MONTH, 1);
        clearTime(month);
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.dateSelectedListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        this.monthChangedListener = listener;
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        // Null-safe. Comparing YEAR with DAY_OF_YEAR ignores any difference in time of day.
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private float rowHeight() {
        // The height is split into ROWS + 2 rows: row 0 is the header, row 1 the weekday names,
        // and rows 2 to 7 the days.
        return (float) getHeight() / (ROWS + 2);
    }

    /**
     * @return 第cell个格子(0起，从第一周的周日开始)的日期
     */
    private Calendar dayOfCell(int cell) {
        Calendar c = (Calendar) month.clone();
        // The offset runs from 0 for Sunday to 6 for Saturday. Example: if the 1st is a Wednesday
        // (DAY_OF_WEEK 4), cell 0 is three days earlier, the Sunday before, and cell 3 is the 1st.
        // Cells past the month's end roll into the next month.
        c.add(Calendar.DAY_OF_MONTH, cell - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        return c;
    }

    private void changeMonth(int delta) {
        // month stays on day 1, so adding months never clamps the day, as it would when moving
        // from the 31st into a shorter month.
        month.add(Calendar.MONTH, delta);
        invalidate();
        // Listeners receive the new 1st after the redraw has been requested.
        if (monthChangedListener != null) {
            if (delta < 0) {
                monthChangedListener.onChangedToPreMonth(month.getTime());
            } else {
                monthChangedListener.onChangedToNextMonth(month.getTime());
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        float density = getResources().getDisplayMetrics().density;
        // Row height is width / 7 capped at 44dp. Example: width 1080 px at density 3 gives
        // min(154.3, 132) = 132, so the wanted height is 132 × 8 = 1056, subject to the height
        // spec.
        int row = (int) Math.min(width / 7f, 44 * density);
        // A zero width would give zero-height rows, so the row height falls back to 44dp.
        if (row <= 0) {
            row = (int) (44 * density);
        }
        setMeasuredDimension(width, resolveSize(row * (ROWS + 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowH = rowHeight();
        float cellW = getWidth() / 7f;
        paint.setTextSize(rowH * 0.4f);
        // Offset that centres the text vertically on a y coordinate, derived from the font's
        // ascent and descent.
        float textOffset = -(paint.descent() + paint.ascent()) / 2;

        paint.setColor(Color.parseColor("#333333"));
        paint.setFakeBoldText(true);
        canvas.drawText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月",
                getWidth() / 2f, rowH / 2 + textOffset, paint);
        paint.setColor(Color.parseColor("#2F6FB5"));
        canvas.drawText("‹", cellW / 2, rowH / 2 + textOffset, paint);
        canvas.drawText("›", getWidth() - cellW / 2, rowH / 2 + textOffset, paint);
        paint.setFakeBoldText(false);

        paint.setColor(Color.parseColor("#888888"));
        for (int i = 0; i < 7; i++) {
            canvas.drawText(WEEKS[i], cellW * i + cellW / 2, rowH * 1.5f + textOffset, paint);
        }

        // There are 42 cells: cell / 7 gives the week row and cell % 7 the weekday column.
        for (int cell = 0; cell < ROWS * 7; cell++) {
            Calendar day = dayOfCell(cell);
            float cx = cellW * (cell % 7) + cellW / 2;
            float cy = rowH * (2 + cell / 7) + rowH / 2;
            boolean inMonth = day.get(Calendar.MONTH) == month.get(Calendar.MONTH);
            // Selection takes precedence over today's highlight; days outside the shown month are
            // drawn dimmed.
            if (sameDay(day, selected)) {
                paint.setColor(Color.parseColor("#2F6FB5"));
                canvas.drawCircle(cx, cy, Math.min(cellW, rowH) * 0.42f, paint);
                paint.setColor(Color.WHITE);
            } else if (sameDay(day, today)) {
                paint.setColor(Color.parseColor("#FB8C00"));
            } else {
                paint.setColor(inMonth ? Color.parseColor("#333333") : Color.parseColor("#CCCCCC"));
            }
            canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), cx, cy + textOffset, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // The DOWN event must be consumed, or the matching UP would not be delivered.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A swipe needs more than three touch slops of horizontal travel, and more
                // horizontal than vertical movement. A tap stays within one slop on both axes;
                // movement between the two is ignored.
                if (Math.abs(dx) > touchSlop * 3 && Math.abs(dx) > Math.abs(dy)) {
                    // A swipe to the left shows the next month, to the right the previous one.
                    changeMonth(dx < 0 ? 1 : -1);
                } else if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    onTap(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void onTap(float x, float y) {
        float rowH = rowHeight();
        float cellW = getWidth() / 7f;
        // Ignores taps that arrive before layout, while the sizes are still zero.
        if (rowH <= 0 || cellW <= 0) {
            return;
        }
        int row = (int) (y / rowH);
        // In the header row only the first and last column widths act as arrows; a tap on the
        // title between them does nothing.
        if (row == 0) {
            if (x < cellW) {
                changeMonth(-1);
            } else if (x > getWidth() - cellW) {
                changeMonth(1);
            }
            return;
        }
        // Row 1 (the weekday names) and anything below the grid are ignored.
        if (row < 2 || row >= ROWS + 2) {
            return;
        }
        // The column is clamped to 6, so a tap at x equal to the width stays in the last column.
        // Days of the neighbouring months can be selected without changing the shown month.
        Calendar day = dayOfCell((row - 2) * 7 + Math.min(6, (int) (x / cellW)));
        // Tapping the selected day again clears the selection; any other day replaces it.
        if (sameDay(day, selected)) {
            selected = null;
            invalidate();
            if (dateSelectedListener != null) {
                dateSelectedListener.onDateUnselected(day.getTime());
            }
        } else {
            selected = day;
            invalidate();
            if (dateSelectedListener != null) {
                dateSelectedListener.onDateSelected(day.getTime());
            }
        }
    }
}
