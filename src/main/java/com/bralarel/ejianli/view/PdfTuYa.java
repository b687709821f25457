/*
 * A TuYaView drawing layer that keeps a bounding box of all strokes in the public fields minX,
 * minY, maxX and maxY. Whenever the strokes change, onStrokesChanged unions the bounds of each
 * path, widened by half its stroke width, and clamps the result to the view. saveToSDCard then
 * renders only that box, optionally shrunk by scale, and passes the bitmap to savePng.
 */
package com.bralarel.ejianli.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * PDF页面上的画笔图层：在涂鸦板基础上记录全部笔画的外框(minX/minY/maxX/maxY，视图像素)，
 * 可撤销最后一笔，并只把外框内的部分保存成图片
 */
public class PdfTuYa extends TuYaView {

    /**
     * Box in view pixels, all zero when there are no strokes; callers pass maxX - minX and maxY -
     * minY as the save size.
     */
    public int minX;
    public int minY;
    public int maxX;
    public int maxY;

    private final RectF bounds = new RectF();

    public PdfTuYa(Context context) {
        super(context);
    }

    public PdfTuYa(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 撤销最后一笔
     */
    public void undo() {
        if (!strokes.isEmpty()) {
            strokes.remove(strokes.size() - 1);
            // The box is recomputed before the redraw, so it no longer covers the removed stroke.
            onStrokesChanged();
            invalidate();
        }
    }

    /**
     * 保存外框内的笔画
     *
     * @param name   文件名(不含扩展名)
     * @param width  外框宽度 maxX - minX
     * @param height 外框高度 maxY - minY
     * @param scale  缩小倍数，保存的图片为外框尺寸除以scale
     * @return 保存的文件路径，失败时为null
     */
    public String saveToSDCard(String name, int width, int height, float scale) {
        // A zero or negative scale is treated as 1, which avoids dividing by zero.
        if (scale <= 0) {
            scale = 1;
        }
        // A 300 × 200 box with scale 2 gives a 150 × 100 image; each side is at least 1 px so that
        // createBitmap accepts it.
        int outW = Math.max(1, (int) (width / scale));
        int outH = Math.max(1, (int) (height / scale));
        Bitmap bitmap = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1 / scale, 1 / scale);
        // Applied after scale, so the translation is in unscaled view units and the box corner
        // (minX, minY) lands at the image's top left.
        canvas.translate(-minX, -minY);
        drawStrokes(canvas);
        return savePng(getContext(), bitmap, name);
    }

    @Override
    protected void onStrokesChanged() {
        if (strokes.isEmpty()) {
            minX = minY = maxX = maxY = 0;
            return;
        }
        RectF all = null;
        for (Stroke stroke : strokes) {
            stroke.path.computeBounds(bounds, true);
            float half = stroke.paint.getStrokeWidth() / 2;
            // Path bounds cover only the centre line, so each side grows by half the stroke width;
            // a 6 px stroke adds 3 px.
            bounds.inset(-half, -half);
            if (all == null) {
                all = new RectF(bounds);
            } else {
                all.union(bounds);
            }
        }
        minX = Math.max(0, (int) Math.floor(all.left));
        minY = Math.max(0, (int) Math.floor(all.top));
        // Right and bottom are capped at the view size once the view is laid out; before layout
        // the width is 0 and no cap applies.
        maxX = getWidth() > 0 ? Math.min(getWidth(), (int) Math.ceil(all.right)) : (int) Math.ceil(all.right);
        maxY = getHeight() > 0 ? Math.min(getHeight(), (int) Math.ceil(all.bottom)) : (int) Math.ceil(all.bottom);
    }
}
