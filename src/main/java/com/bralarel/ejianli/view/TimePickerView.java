/*
 * Draws a wheel-style picker over one Calendar, which is its only selection state: each column
 * shows the selected year, month, day, hour or minute with neighbouring values above and below.
 * columns chooses which fields appear. count, index, value and setIndex translate between a
 * column's row index and the Calendar field, and both drawing and touch handling go through them.
 * A press picks the column under the finger; dragging accumulates offsetY and steps one row per
 * row height, and a tap selects the tapped row. On lift the listener fires only if the selection
 * changed. Minutes can be limited to a list, and the current minute is then snapped to the nearest
 * listed value.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.bralarel.ejianli.utils.TimeTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 滚轮式时间选择器。每列(年、月、日、时、分)上下拖动或点击上下的项来选择；选择改变后
 * 回调OnTimeChangeListener.getTime("yyyy-MM-dd HH:mm:ss")。
 * 类型(setPickerType)：1 时:分；2 年-月-日；3 年-月-日 时:分；4 年-月；默认同3。初始为当前时间。
 */
public class TimePickerView extends View {

    public interface OnTimeChangeListener {
        void getTime(String time);
    }

    /**
     * These column ids also index into UNITS.
     */
    private static final int YEAR = 0, MONTH = 1, DAY = 2, HOUR = 3, MINUTE = 4;
    private static final String[] UNITS = {"年", "月", "日", "时", "分"};
    /**
     * Inclusive year range, giving the year wheel 131 rows.
     */
    private static final int MIN_YEAR = 1970, MAX_YEAR = 2100;
    /**
     * The view height is split into this many rows; itemHeight is height divided by 5.
     */
    private static final int VISIBLE_ROWS = 5;

    /**
     * Holds the whole selection. Seconds are zeroed here and in setTime, so the seconds in getTime
     * read 00.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    /**
     * Null means all 60 minutes; otherwise the minute rows are the list entries, in list order.
     */
    private List<String> minuteData;
    /**
     * Fields shown from left to right, each column taking an equal share of the width.
     */
    private int[] columns = {YEAR, MONTH, DAY, HOUR, MINUTE};
    private OnTimeChangeListener listener;

    /**
     * Position within columns (not a field id) of the column being touched, or -1 when no gesture
     * is active.
     */
    private int activeColumn = -1;
    /**
     * offsetY is the pixel shift of the active column that has not yet become a whole-row step; it
     * is kept within half a row either way.
     */
    private float downY, lastY, offsetY;
    /**
     * moved is set once the finger passes the slop, so the lift is not taken as a tap; changed
     * records that setIndex ran during this gesture.
     */
    private boolean moved, changed;

    public TimePickerView(Context context) {
        this(context, null);
    }

    public TimePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public void setOnTimeChangeListener(OnTimeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * @param type 1 时:分；2 年-月-日；3 年-月-日 时:分；4 年-月；其它为全部列
     */
    public void setPickerType(int type) {
        switch (type) {
            case 1:
                columns = new int[]{HOUR, MINUTE};
                break;
            case 2:
                columns = new int[]{YEAR, MONTH, DAY};
                break;
            case 4:
                columns = new int[]{YEAR, MONTH};
                break;
            default:
                columns = new int[]{YEAR, MONTH, DAY, HOUR, MINUTE};
                break;
        }
        invalidate();
    }

    /**
     * 分钟列只提供给定的值(两位数字，如"00","15")
     */
    public void setMinuteData(List<String> minuteData) {
        // An empty list is stored as null, so the minute wheel never has zero rows.
        this.minuteData = minuteData == null || minuteData.isEmpty() ? null : minuteData;
        snapMinute();
        invalidate();
    }

    /**
     * @param time "yyyy-MM-dd HH:mm:ss"
     */
    public void setTime(String time) {
        try {
            // A string that fails to parse leaves the selection as it was; the exception is only
            // printed.
            calendar.setTime(format.parse(time));
            calendar.set(Calendar.SECOND, 0);
            // Snapping after the parse makes a loaded time land on an offered minute.
            snapMinute();
            invalidate();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 当前选择，"yyyy-MM-dd HH:mm:ss"
     */
    public String getTime() {
        return format.format(calendar.getTime());
    }

    /**
     * @return 当前选择的秒级时间戳
     */
    public String getParseTime() {
        return TimeTools.createTime(getTime());
    }

    /**
     * On a tie the earlier entry wins because the comparison is strict, e.g. minute 15 among 00
     * and 30 stays at 00.
     */
    private void snapMinute() {
        if (minuteData == null) {
            return;
        }
        // The nearest offered minute is taken, e.g. 38 becomes "45" among 00/15/30/45.
        int minute = calendar.get(Calendar.MINUTE);
        int best = 0;
        for (int i = 0; i < minuteData.size(); i++) {
            if (Math.abs(parse(minuteData.get(i)) - minute) < Math.abs(parse(minuteData.get(best)) - minute)) {
                best = i;
            }
        }
        calendar.set(Calendar.MINUTE, parse(minuteData.get(best)));
    }

    /**
     * An entry that is not a number counts as minute 0.
     */
    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The day count follows the calendar's current month and year, e.g. 29 for February in a leap
     * year.
     */
    private int count(int column) {
        switch (column) {
            case YEAR:
                return MAX_YEAR - MIN_YEAR + 1;
            case MONTH:
                return 12;
            case DAY:
                return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            case HOUR:
                return 24;
            default:
                return minuteData != null ? minuteData.size() : 60;
        }
    }

    /**
     * Row index of the current selection. With a minute list this is the position of the exact
     * match, or 0 if the current minute is not listed.
     */
    private int index(int column) {
        switch (column) {
            case YEAR:
                return calendar.get(Calendar.YEAR) - MIN_YEAR;
            case MONTH:
                return calendar.get(Calendar.MONTH);
            case DAY:
                return calendar.get(Calendar.DAY_OF_MONTH) - 1;
            case HOUR:
                return calendar.get(Calendar.HOUR_OF_DAY);
            default:
                int minute = calendar.get(Calendar.MINUTE);
                if (minuteData == null) {
                    return minute;
                }
                for (int i = 0; i < minuteData.size(); i++) {
                    if (parse(minuteData.get(i)) == minute) {
                        return i;
                    }
                }
                return 0;
        }
    }

    /**
     * Inverse of index, used for labels. Months come out 1-based for display, while setIndex
     * writes the 0-based index straight into Calendar.MONTH.
     */
    private int value(int column, int index) {
        switch (column) {
            case YEAR:
                return MIN_YEAR + index;
            case MONTH:
            case DAY:
                return index + 1;
            case HOUR:
                return index;
            default:
                return minuteData != null ? parse(minuteData.get(index)) : index;
        }
    }

    private void setIndex(int column, int index) {
        if (column == YEAR || column == MONTH) {
            // The day is kept where the new month allows it, e.g. 31 becomes 28 or 29 in February.
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            // Setting day 1 first stops the Calendar from rolling over; otherwise day 31 moved
            // into February would become a day in March.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            if (column == YEAR) {
                calendar.set(Calendar.YEAR, value(YEAR, index));
            } else {
                calendar.set(Calendar.MONTH, index);
            }
            calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
        } else if (column == DAY) {
            calendar.set(Calendar.DAY_OF_MONTH, index + 1);
        } else if (column == HOUR) {
            calendar.set(Calendar.HOUR_OF_DAY, index);
        } else {
            calendar.set(Calendar.MINUTE, value(MINUTE, index));
        }
        // Tells the lift handler that the listener is due.
        changed = true;
    }

    /**
     * e.g. year index 0 gives "1970年" and month index 2 gives "03月".
     */
    private String label(int column, int index) {
        int v = value(column, index);
        return (column == YEAR ? String.valueOf(v) : String.format(Locale.CHINA, "%02d", v)) + UNITS[column];
    }

    private float itemHeight() {
        return (float) getHeight() / VISIBLE_ROWS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default height is 5 rows of 40 dp; resolveSize still honours exact and at-most limits
        // from the parent.
        int def = (int) (VISIBLE_ROWS * 40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemH = itemHeight();
        float colW = (float) getWidth() / columns.length;
        float centerY = getHeight() / 2f;
        // Two light lines frame the centre row, which is the selection.
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawLine(0, centerY - itemH / 2, getWidth(), centerY - itemH / 2, paint);
        canvas.drawLine(0, centerY + itemH / 2, getWidth(), centerY + itemH / 2, paint);
        for (int c = 0; c < columns.length; c++) {
            int column = columns[c];
            int selected = index(column);
            float offset = c == activeColumn ? offsetY : 0;
            // With VISIBLE_ROWS 5 this runs from -3 to 3, one row beyond each visible edge, so
            // rows sliding in during a drag are already drawn.
            for (int k = -VISIBLE_ROWS / 2 - 1; k <= VISIBLE_ROWS / 2 + 1; k++) {
                int i = selected + k;
                if (i < 0 || i >= count(column)) {
                    continue;
                }
                // Only the column being dragged is shifted.
                float y = centerY + k * itemH + offset;
                boolean center = k == 0;
                paint.setColor(center ? Color.parseColor("#333333") : Color.parseColor("#AAAAAA"));
                paint.setTextSize(itemH * (center ? 0.45f : 0.38f));
                // The baseline is moved by half of descent plus ascent, which centres the text
                // vertically on y.
                canvas.drawText(label(column, i), colW * c + colW / 2, y - (paint.descent() + paint.ascent()) / 2, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float itemH = itemHeight();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps scrolling parents from taking the vertical drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // e.g. width 500 with 3 columns and x 350 gives 2.1, so column 2; the min guards a
                // touch at the very right edge.
                activeColumn = Math.min(columns.length - 1, (int) (event.getX() / getWidth() * columns.length));
                downY = lastY = event.getY();
                offsetY = 0;
                moved = false;
                changed = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Skips moves with no active column or before layout has given the view a height.
                if (activeColumn < 0 || itemH <= 0) {
                    break;
                }
                if (Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                }
                offsetY += event.getY() - lastY;
                lastY = event.getY();
                int column = columns[activeColumn];
                // Dragging down by one row height shows the previous value, dragging up the next.
                while (offsetY > itemH / 2 && index(column) > 0) {
                    setIndex(column, index(column) - 1);
                    offsetY -= itemH;
                }
                while (offsetY < -itemH / 2 && index(column) < count(column) - 1) {
                    setIndex(column, index(column) + 1);
                    offsetY += itemH;
                }
                // e.g. with 80 px rows, a 130 px drag upward steps twice (-130 to -50 to +30). At
                // either end of a column the loops stop, and this clamp limits overscroll to half
                // a row.
                offsetY = Math.max(-itemH / 2, Math.min(itemH / 2, offsetY));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a lift without movement beyond the slop counts as a tap; a cancel never
                // selects.
                if (activeColumn >= 0 && !moved && itemH > 0 && event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap on a row above or below the centre selects that row.
                    int col = columns[activeColumn];
                    // e.g. height 400 (80 px rows) and a tap at y 330 give 130 / 80 = 1.6, rounded
                    // to 2 rows below the centre.
                    int rows = Math.round((event.getY() - getHeight() / 2f) / itemH);
                    int target = Math.max(0, Math.min(count(col) - 1, index(col) + rows));
                    if (rows != 0 && target != index(col)) {
                        setIndex(col, target);
                    }
                }
                activeColumn = -1;
                offsetY = 0;
                invalidate();
                // The listener is told at most once per gesture, after a drag or tap changed the
                // selection.
                if (changed && listener != null) {
                    listener.getTime(getTime());
                }
                changed = false;
                break;
            default:
                break;
        }
        return true;
    }
}
