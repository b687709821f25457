/*
 * A vertical index strip of A–Z plus #. onDraw splits the height into equal rows, one per letter,
 * and highlights the chosen row. onTouchEvent maps the finger's y to a row index; while the finger
 * is down, each change of row updates choose, calls the listener and shows the letter in the
 * optional TextView. Lifting or cancelling clears the highlight, the tinted background and the
 * TextView.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 通讯录右侧的字母索引条：竖排A-Z和#，手指按到的字母回调给监听，并显示在setTextView给的TextView中
 */
public class SideBar extends View {

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    /**
     * This order defines both the drawn rows and the index computed from the touch position.
     */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener listener;
    private TextView textDialog;
    /**
     * Index into LETTERS of the highlighted row, or -1 when nothing is pressed.
     */
    private int choose = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setTextView(TextView textDialog) {
        this.textDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int def = (int) (24 * getResources().getDisplayMetrics().density);
        // Width defaults to 24 dp; height takes whatever the parent allows.
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float rowHeight = (float) getHeight() / LETTERS.length;
        // Text is 80 % of the row height, capped at 14 sp; a 540 px bar has 20 px rows and a text
        // size of 16 px, unless 14 sp is smaller.
        paint.setTextSize(Math.min(rowHeight * 0.8f, 14 * getResources().getDisplayMetrics().scaledDensity));
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == choose ? Color.parseColor("#2F6FB5") : Color.parseColor("#666666"));
            paint.setFakeBoldText(i == choose);
            float y = rowHeight * i + rowHeight / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(LETTERS[i], getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Row from the touch y: on a 540 px bar, y = 100 gives 100 / 540 × 27 = 5.0, which is F;
        // indices outside 0 to 26 are ignored below.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundColor(Color.TRANSPARENT);
                choose = -1;
                if (textDialog != null) {
                    textDialog.setVisibility(View.INVISIBLE);
                }
                invalidate();
                break;
            default:
                // Down and move events tint the strip; the listener fires only when the row
                // changes, so holding on one letter reports it once.
                setBackgroundColor(Color.parseColor("#33000000"));
                if (index != choose && index >= 0 && index < LETTERS.length) {
                    choose = index;
                    if (listener != null) {
                        listener.onTouchingLetterChanged(LETTERS[index]);
                    }
                    if (textDialog != null) {
                        textDialog.setText(LETTERS[index]);
                        textDialog.setVisibility(View.VISIBLE);
                    }
                    invalidate();
                }
                break;
        }
        // Every event is consumed, so the strip keeps receiving the move events of the gesture.
        return true;
    }
}
