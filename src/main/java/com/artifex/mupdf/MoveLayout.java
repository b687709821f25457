/*
 * A page mark that shows an icon chosen by type and, while movable, can be dragged or tapped. The
 * caller fills its public fields after construction. The icon is picked on attach, and a drag
 * rewrites loc_x/loc_y in the units of pdfwidth/pdfheight, after which the parent page view places
 * it again. While a finger is down it sets the shared ReaderView.NoTouch flag to false so the
 * reader ignores the gesture, and sets it back to true on up or cancel.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralarel.R;

/**
 * PDF页面上的一个标注：按类型显示图标，位置loc_x/loc_y是标注中心在PDF坐标(单位与pdfwidth/pdfheight
 * 相同)中的位置，由MeasureImagePageView换算成页面上的像素位置。可移动时手指拖动改变位置，点一下触发点击监听。
 */
public class MoveLayout extends RelativeLayout {

    /**
     * 标注类型：0定位 1圆 2三角 3正方形 4星 5对勾 6叉 7摄像头 8传感器 9电箱 10指示牌 13照片
     */
    public int type;
    public int color;
    public String comment;
    public String id;
    public String patrol_drawing_mark_id;
    public String user_id;
    /**
     * 页码，从1开始
     */
    public int page;
    public float loc_x;
    public float loc_y;
    public float pdfwidth;
    public float pdfheight;
    /**
     * 添加时的缩放比例
     */
    public float newscale;
    /**
     * 还没有确认的临时标注
     */
    public boolean istemporary;

    private final ImageView iv_icon;
    /**
     * How far a finger must move before a press becomes a drag.
     */
    private final int touchSlop;
    private boolean canMove = true;
    private boolean dragging;
    private float downX, downY;

    public MoveLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The icon is 28 dp square and centred in the layout.
        int size = (int) (28 * context.getResources().getDisplayMetrics().density);
        iv_icon = new ImageView(context);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        addView(iv_icon, params);
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The fields are filled in after construction, so the icon is chosen when the mark is shown.
        iv_icon.setImageResource(iconOf(type));
    }

    /**
     * Types 0, 11, 12 and any other unlisted value fall back to the location icon.
     */
    static int iconOf(int type) {
        switch (type) {
            case 1:
                return R.drawable.pdf_title_yuan;
            case 2:
                return R.drawable.pdf_title_sanjiao;
            case 3:
                return R.drawable.pdf_title_zhengfangxing;
            case 4:
                return R.drawable.pdf_title_xingxing;
            case 5:
                return R.drawable.pdf_title_duigou;
            case 6:
                return R.drawable.pdf_title_cha;
            case 7:
                return R.drawable.pdf_title_camera;
            case 8:
                return R.drawable.pdf_title_sensor;
            case 9:
                return R.drawable.pdf_title_power_box;
            case 10:
                return R.drawable.pdf_title_indicator;
            case 13:
                return R.drawable.pdf_title_photo;
            default:
                return R.drawable.pdf_title_location;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canMove) {
            // A fixed mark leaves the event to the default handling and does not touch NoTouch.
            return super.onTouchEvent(event);
        }
        ViewGroup parent = (ViewGroup) getParent();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                dragging = false;
                // The page must not scroll or zoom while a mark is held.
                ReaderView.NoTouch = false;
                if (parent != null) {
                    // Also stops the parent from taking over the gesture.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                float dy = event.getRawY() - downY;
                // Once past the slop, the press stays a drag until up or cancel.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging && parent != null && parent.getWidth() > 0 && parent.getHeight() > 0) {
                    // The new centre in page pixels is turned back into PDF units.
                    float cx = Math.max(0, Math.min(parent.getWidth(), getLeft() + getWidth() / 2f + dx));
                    float cy = Math.max(0, Math.min(parent.getHeight(), getTop() + getHeight() / 2f + dy));
                    // For example, a centre at 500 px in a 1000 px parent with pdfwidth 600 gives
                    // loc_x 300.
                    loc_x = cx / parent.getWidth() * pdfwidth;
                    loc_y = cy / parent.getHeight() * pdfheight;
                    // The reference point moves after each applied step, so dx and dy are
                    // increments. The first step also includes the movement made before the slop
                    // was passed.
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // The mark's left and top change only when the parent lays it out again from
                    // the new loc_x/loc_y.
                    parent.requestLayout();
                }
                return true;
            case MotionEvent.ACTION_UP:
                ReaderView.NoTouch = true;
                // A press that never passed the slop counts as a tap.
                if (!dragging) {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                ReaderView.NoTouch = true;
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
