/*
 * An EditText that draws a small cross in extra right padding while it is enabled and holds text,
 * and clears the text when a touch is released over that padding. The constructor widens the right
 * padding by the icon size, onDraw paints the cross inside the added strip, and onTouchEvent
 * consumes the release that lands there.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：有内容时右侧显示"×"，点击清空内容
 */
public class ClearEditText extends EditText {

    private final Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int iconSize;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 20 dp in pixels; it sets the reserved padding, and a quarter and an eighth of it give
        // the cross's half-size and line width.
        iconSize = (int) (20 * getResources().getDisplayMetrics().density);
        iconPaint.setColor(Color.parseColor("#888888"));
        iconPaint.setStrokeWidth(iconSize / 8f);
        iconPaint.setStrokeCap(Paint.Cap.ROUND);
        // Room on the right for the clear mark.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + iconSize, getPaddingBottom());
    }

    private boolean showIcon() {
        return !TextUtils.isEmpty(getText()) && isEnabled();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showIcon()) {
            float half = iconSize / 4f;
            // Scroll offsets are added because the canvas is shifted by the text scroll; the
            // centre is the middle of the added strip, just inside any original right padding.
            float cx = getScrollX() + getWidth() - getPaddingRight() + iconSize / 2f;
            float cy = getScrollY() + getHeight() / 2f;
            canvas.drawLine(cx - half, cy - half, cx + half, cy + half, iconPaint);
            canvas.drawLine(cx - half, cy + half, cx + half, cy - half, iconPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP is tested, so down and move events still reach EditText; the hit zone is
        // the whole right padding, not only the cross.
        if (event.getAction() == MotionEvent.ACTION_UP && showIcon()
                && event.getX() > getWidth() - getPaddingRight()) {
            // Returning here without calling super keeps EditText from handling this release.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
