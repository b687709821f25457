/*
 * A framed image that the user moves or resizes with one finger, inside a parent that gives it
 * margin layout params. A press in the bottom-right corner square changes its width and height; a
 * press anywhere else shifts its left and top margins. Each move applies the finger's change since
 * the previous event and sets the params again.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * 可拖动、可缩放的签名(或日期)图片。拖动图片移动位置，拖动右下角改变大小。
 * 放在RelativeLayout中，位置用布局参数的边距保存。
 */
public class RuiJinDragScaleView extends FrameLayout {

    /**
     * 显示图片的控件，铺满整个视图
     */
    public ImageView iv;
    /**
     * 图片文件路径
     */
    public String picPath;
    /**
     * 0签名图片，1日期图片
     */
    public int type;
    /**
     * 同一次签名的签名图和日期图有相同的序号
     */
    public int index;

    private final int cornerSize;
    private float lastRawX, lastRawY;
    private boolean resizing;

    public RuiJinDragScaleView(Context context, AttributeSet attrs, String picPath, int type, int index) {
        super(context, attrs);
        this.picPath = picPath;
        this.type = type;
        this.index = index;
        // The corner square is 24 dp, and twice that is the smallest allowed size.
        cornerSize = (int) (24 * context.getResources().getDisplayMetrics().density);
        iv = new ImageView(context);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        if (picPath != null) {
            // A null path leaves the image empty.
            iv.setImageBitmap(BitmapFactory.decodeFile(picPath));
        }
        addView(iv, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // A dashed frame shows the area that can be moved and resized.
        GradientDrawable frame = new GradientDrawable();
        frame.setColor(Color.TRANSPARENT);
        // The frame is a 2 px dashed stroke: 8 px dashes with 4 px gaps.
        frame.setStroke(2, Color.parseColor("#2F6FB5"), 8, 4);
        setBackground(frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without margin params there is nowhere to store the position, so the default handling
        // applies.
        if (!(getLayoutParams() instanceof MarginLayoutParams)) {
            return super.onTouchEvent(event);
        }
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // The corner test uses view-local coordinates, while the deltas use screen
                // coordinates, which do not shift as the view moves.
                resizing = event.getX() > getWidth() - cornerSize && event.getY() > getHeight() - cornerSize;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - lastRawX);
                int dy = (int) (event.getRawY() - lastRawY);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                if (resizing) {
                    // Neither side can shrink below twice the corner size; at density 2 that is 96
                    // px.
                    params.width = Math.max(cornerSize * 2, getWidth() + dx);
                    params.height = Math.max(cornerSize * 2, getHeight() + dy);
                } else {
                    params.leftMargin += dx;
                    params.topMargin += dy;
                }
                // Setting the params again makes the parent lay the view out at its new margins or
                // size.
                setLayoutParams(params);
                return true;
            default:
                return true;
        }
    }
}
