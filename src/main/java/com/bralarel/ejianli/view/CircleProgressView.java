/*
 * Draws a square ring gauge: a light full circle, then an arc from twelve o'clock sweeping
 * clockwise in proportion to progress, with the percentage centred in the same color as the arc.
 * setProgress and setProgressNotInUiThread clamp the value to 0–100 and request a redraw, the
 * first with invalidate for the UI thread and the second with postInvalidate.
 * setColorNotInUiThread picks the arc and text color from a status code and posts a redraw.
 * onMeasure gives the view equal sides so the ring in onDraw fits.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：灰色底环上按进度(0-100)画彩色圆弧，中间显示百分比。
 * 颜色随进度状态变化："1"提前、"2"正常、"3"延期，其它为未开始。
 */
public class CircleProgressView extends View {

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;
    /**
     * Default color, also chosen by setColorNotInUiThread for any status other than "1", "2" or
     * "3", including null.
     */
    private int progressColor = Color.parseColor("#9E9E9E");

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamped so the sweep in onDraw stays within one turn; for example 150 becomes 100 and -5
        // becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressNotInUiThread(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    /**
     * @param aheadOrLag "1"提前(蓝)、"2"正常(绿)、"3"延期(红)，其它值为未开始(灰)
     */
    public void setColorNotInUiThread(String aheadOrLag) {
        // equals is called on the literal, so a null status falls through to the default branch
        // without an exception.
        if ("1".equals(aheadOrLag)) {
            progressColor = Color.parseColor("#5DADE2");
        } else if ("2".equals(aheadOrLag)) {
            progressColor = Color.parseColor("#4CAF50");
        } else if ("3".equals(aheadOrLag)) {
            progressColor = Color.parseColor("#C62828");
        } else {
            progressColor = Color.parseColor("#9E9E9E");
        }
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48 dp in pixels is the requested size; resolveSize respects EXACTLY and AT_MOST limits
        // from the parent, and the smaller result becomes both sides.
        int def = (int) (48 * getResources().getDisplayMetrics().density);
        int w = resolveSize(def, widthMeasureSpec);
        int h = resolveSize(def, heightMeasureSpec);
        int size = Math.min(w, h);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The stroke is a tenth of the side, and the oval is inset by half a stroke so the ring's
        // outer edge touches the bounds; a 100 px view gets a 10 px stroke and an oval from 5 to
        // 95.
        float stroke = size / 10f;
        oval.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(oval, 0, 360, false, ringPaint);
        ringPaint.setColor(progressColor);
        // Starts at -90 degrees (the top) and sweeps 3.6 degrees per percent, so 25 draws a
        // quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / 100f, false, ringPaint);
        textPaint.setColor(progressColor);
        textPaint.setTextSize(size / 4f);
        // ascent is negative, so subtracting the average of descent and ascent moves the baseline
        // down and centres the glyphs vertically.
        float y = size / 2 - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(progress + "%", size / 2, y, textPaint);
    }
}
