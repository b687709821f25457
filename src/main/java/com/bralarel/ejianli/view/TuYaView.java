/*
 * Records finger strokes for a signature or drawing pad, each Stroke keeping its own copy of the
 * paint as it was when the stroke began. onTouchEvent builds the current path: a tiny segment on
 * press, quadratic curves through the midpoints of successive touch points while moving, and a
 * straight line to the last point on lift. onDraw and saveToSDCard both replay the strokes list
 * through drawStrokes; saving draws onto a transparent ARGB bitmap that savePng writes as a PNG.
 * onStrokesChanged is a hook run after every touch event and after redo.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 手写签名(涂鸦)板：记录手指轨迹，可换颜色和笔宽，redo清空重写，saveToSDCard保存为透明背景的PNG
 */
public class TuYaView extends View {

    /**
     * 一笔：轨迹和画它时的画笔
     */
    protected static class Stroke {
        /**
         * Path in view coordinates, built while the finger is down.
         */
        final Path path = new Path();
        final Paint paint;

        Stroke(Paint paint) {
            this.paint = paint;
        }
    }

    /**
     * Strokes in drawing order; protected so that subclasses can read them.
     */
    protected final List<Stroke> strokes = new ArrayList<Stroke>();
    /**
     * Template paint; the colour and width setters affect only strokes begun afterwards, because
     * each stroke copies it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    /**
     * Stroke being drawn, null between gestures.
     */
    private Stroke current;
    /**
     * Previous touch point, updated after every event and used as the curve's control point.
     */
    private float lastX, lastY;

    public TuYaView(Context context) {
        this(context, null);
    }

    public TuYaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(5);
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setPaintWidth(float width) {
        paint.setStrokeWidth(width);
    }

    /**
     * @return 还没有写任何笔画时为true
     */
    public boolean getEmpty() {
        return strokes.isEmpty();
    }

    /**
     * 清空全部笔画，重新书写
     */
    public void redo() {
        strokes.clear();
        current = null;
        onStrokesChanged();
        invalidate();
    }

    /**
     * 把整个画板保存为PNG
     *
     * @param name 文件名(不含扩展名)
     * @return 保存的文件路径，失败时为null
     */
    public String saveToSDCard(String name) {
        // Both sides are at least 1 because Bitmap.createBitmap rejects a zero width or height.
        // Only strokes are drawn, so the background stays transparent.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        return savePng(getContext(), bitmap, name);
    }

    /**
     * 笔画增减后调用，子类可据此更新自己的数据
     */
    protected void onStrokesChanged() {
    }

    protected void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The paint is copied at the press so that later setter calls do not restyle this
                // stroke.
                current = new Stroke(new Paint(paint));
                current.path.moveTo(x, y);
                // A tap without movement still leaves a dot.
                current.path.lineTo(x + 0.1f, y + 0.1f);
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    // The curve bends toward the previous point and ends at the midpoint, e.g.
                    // last (10,10) and now (20,30) curve to (15,20), which smooths the line.
                    current.path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // Curves only reach the last midpoint, so this line carries the stroke to
                    // where the finger lifted.
                    current.path.lineTo(x, y);
                    current = null;
                }
                break;
            default:
                break;
        }
        lastX = x;
        lastY = y;
        // Runs for every event, not only when a stroke is added or finished.
        onStrokesChanged();
        invalidate();
        return true;
    }

    /**
     * 图片保存目录：应用的外部文件目录，没有时用内部文件目录
     */
    static File getSaveDir(Context context) {
        // getExternalFilesDir can return null when external storage is unavailable.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // If the directory cannot be made, opening the stream fails and savePng returns null.
        dir.mkdirs();
        return dir;
    }

    static String savePng(Context context, Bitmap bitmap, String name) {
        // An existing file with the same name is overwritten.
        File file = new File(getSaveDir(context), name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
