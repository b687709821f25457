/*
 * An annotation panel over an optional photo. The photo is decoded from a file path and drawn
 * scaled to fit and centred through imageMatrix. Touches build Mark objects, each a Path with its
 * own copy of the paint, kept in marks in drawing order. The tool in dt decides how a mark is
 * built: it grows point by point, is rebuilt from the press point on each move, erases with a
 * CLEAR transfer mode, or, for sanjiao, is assembled from three taps. saveBitmap draws the marks
 * through the inverse matrix onto a bitmap at the photo's pixel size and writes it as a JPEG.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片标注板：底图来自setImageBackPath，在上面画圆、直线、曲线、矩形、三角形(点三下)或用橡皮擦掉标注；
 * 可撤销、清空，saveBitmap按底图原尺寸合成保存
 */
public class DrawPanelView extends View {

    /**
     * 画图工具：圆、直线、曲线、矩形、三角形、橡皮
     */
    public enum drawtype {
        yuan, zhixian, xian, juxing, sanjiao, xiangpi
    }

    /**
     * 当前工具，点击工具按钮后对之后的笔画生效
     */
    public drawtype dt = drawtype.xian;

    /**
     * One annotation, finished or in progress; its paint is a copy taken when it starts, so later
     * changes to the shared paint do not restyle it.
     */
    private static class Mark {
        final Path path;
        final Paint paint;

        Mark(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    /**
     * Drawn in list order inside one layer, so an eraser mark clears only marks added before it.
     */
    private final List<Mark> marks = new ArrayList<Mark>();
    /**
     * Taps collected for the sanjiao tool; cleared once three become a mark, or when another tool
     * starts a stroke.
     */
    private final List<PointF> trianglePoints = new ArrayList<PointF>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Maps photo pixels to view pixels; saveBitmap uses its inverse to map the marks, which are
     * stored in view coordinates, back onto the photo.
     */
    private final Matrix imageMatrix = new Matrix();
    private Bitmap background;
    /**
     * The mark following the finger; null between gestures, so MOVE or UP events without a
     * preceding DOWN are ignored.
     */
    private Mark current;
    private float startX, startY;

    public DrawPanelView(Context context) {
        this(context, null);
    }

    public DrawPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(3 * density);
        pointPaint.setColor(Color.RED);
        // The eraser clears marks in an offscreen layer, which needs a software layer to work.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 设置底图
     */
    public void setImageBackPath(String path) {
        // decodeFile returns null for a file it cannot decode, which leaves the panel without a
        // photo.
        background = path == null ? null : BitmapFactory.decodeFile(path);
        requestLayout();
        invalidate();
    }

    public boolean isEmpty() {
        return marks.isEmpty();
    }

    /**
     * 撤销最后一个标注(三角形点到一半时先撤销点)
     */
    public synchronized void undo() {
        // A half-placed triangle is undone tap by tap before any finished mark is removed.
        if (!trianglePoints.isEmpty()) {
            trianglePoints.remove(trianglePoints.size() - 1);
        } else if (!marks.isEmpty()) {
            marks.remove(marks.size() - 1);
        }
        invalidate();
    }

    public synchronized void clearAll() {
        marks.clear();
        trianglePoints.clear();
        invalidate();
    }

    /**
     * 按底图原尺寸合成标注并保存为JPEG，可在后台线程调用
     *
     * @return 保存的文件路径(一个)，失败时为空列表
     */
    public List<String> saveBitmap() {
        ArrayList<String> paths = new ArrayList<String>();
        Bitmap out;
        Matrix toImage = new Matrix();
        // With a photo, the output has the photo's size and the marks are mapped back from view
        // space. Without one, the view size is used with an identity matrix, kept at least 1 × 1
        // because createBitmap rejects a zero size.
        if (background != null) {
            out = Bitmap.createBitmap(background.getWidth(), background.getHeight(), Bitmap.Config.ARGB_8888);
            imageMatrix.invert(toImage);
        } else {
            out = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(out);
        // White fills any area the photo does not cover, since JPEG keeps no transparency.
        canvas.drawColor(Color.WHITE);
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        // Applied after the photo is drawn, so only the marks go through the view-to-photo
        // mapping; for a photo shown at half size, a mark at view x = 100 lands at photo x = 2 ×
        // (100 − dx), where dx is the centring offset.
        canvas.concat(toImage);
        drawMarks(canvas);
        // Written to the directory that TuYaView.getSaveDir gives for this context, under a name
        // built from the current time in milliseconds.
        File file = new File(TuYaView.getSaveDir(getContext()), "mark_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
            // The path is added only if compress and flush finish without throwing, so a failed
            // write returns an empty list.
            paths.add(file.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return paths;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    /**
     * 底图等比缩放后居中显示
     */
    private void updateImageMatrix() {
        // Reset first, so a view without a photo or without a size falls back to the identity
        // mapping.
        imageMatrix.reset();
        if (background != null && getWidth() > 0 && getHeight() > 0) {
            imageMatrix.setRectToRect(new RectF(0, 0, background.getWidth(), background.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
    }

    private synchronized void drawMarks(Canvas canvas) {
        // Marks go into an offscreen layer, so the CLEAR mode of eraser strokes wipes earlier
        // marks but leaves the photo beneath untouched.
        int save = canvas.saveLayer(null, null);
        for (Mark mark : marks) {
            canvas.drawPath(mark.path, mark.paint);
        }
        canvas.restoreToCount(save);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (background != null) {
            // Recomputed on each draw because setImageBackPath can swap the photo without any size
            // change reaching onSizeChanged.
            updateImageMatrix();
            canvas.drawBitmap(background, imageMatrix, null);
        }
        drawMarks(canvas);
        for (PointF p : trianglePoints) {
            // Pending sanjiao taps are drawn as dots with a radius of 1.5 stroke widths, after the
            // layer is restored so that eraser marks do not affect them.
            canvas.drawCircle(p.x, p.y, paint.getStrokeWidth() * 1.5f, pointPaint);
        }
    }

    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The sanjiao tool reacts only to finger lifts; the third lift closes a path through the
        // three points and stores it as a single mark.
        if (dt == drawtype.sanjiao) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                trianglePoints.add(new PointF(x, y));
                if (trianglePoints.size() == 3) {
                    Path path = new Path();
                    path.moveTo(trianglePoints.get(0).x, trianglePoints.get(0).y);
                    path.lineTo(trianglePoints.get(1).x, trianglePoints.get(1).y);
                    path.lineTo(trianglePoints.get(2).x, trianglePoints.get(2).y);
                    path.close();
                    marks.add(new Mark(path, new Paint(paint)));
                    trianglePoints.clear();
                }
                invalidate();
            }
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture in the middle of a
                    // stroke.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                trianglePoints.clear();
                startX = x;
                startY = y;
                Paint p = new Paint(paint);
                if (dt == drawtype.xiangpi) {
                    // The eraser is stored as an ordinary mark, five times the normal width, so
                    // undo removes it like any other.
                    p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    p.setStrokeWidth(paint.getStrokeWidth() * 5);
                }
                current = new Mark(new Path(), p);
                current.path.moveTo(x, y);
                // Added at press time, so the shape shows while dragging and undo can remove it
                // during the gesture.
                marks.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (current == null) {
                    break;
                }
                if (dt == drawtype.xian || dt == drawtype.xiangpi) {
                    current.path.lineTo(x, y);
                } else {
                    // Shapes are redrawn from the press point to the current point on every move.
                    current.path.reset();
                    if (dt == drawtype.zhixian) {
                        current.path.moveTo(startX, startY);
                        current.path.lineTo(x, y);
                    } else if (dt == drawtype.juxing) {
                        // min and max order the corners, so dragging up or left still gives a
                        // valid rectangle.
                        current.path.addRect(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y), Path.Direction.CW);
                    } else if (dt == drawtype.yuan) {
                        // The circle is centred on the press point, and its radius is the drag
                        // distance; pressing at (10, 10) and moving to (13, 14) gives a radius of
                        // 5.
                        float r = (float) Math.hypot(x - startX, y - startY);
                        current.path.addCircle(startX, startY, r, Path.Direction.CW);
                    }
                }
                // Clearing current ends the gesture; MOVE events that follow without a new DOWN
                // change nothing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    current = null;
                }
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }
}
