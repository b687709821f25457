/*
 * Shows one adapter page at a time as its single child, fitted to the view and then multiplied by
 * a zoom between 1 and 5. onMeasure asks the page for its natural size unconstrained, fits it and
 * applies mScale. onLayout places it from mSwipe when it fits horizontally, or from mLeft/mTop
 * when it is larger, clamping so no gap shows at an edge. Touches go to a scale detector and, when
 * not pinching, to a gesture detector: scrolls move the page, pinches change mScale around the
 * fingers, and releasing an unzoomed page can turn it. onSettle is posted after a layout with no
 * gesture in progress; onUnsettle fires when a scroll or pinch starts, or when a settled page is
 * replaced.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 一次显示适配器中一页的阅读视图。页面等比缩放到适合视图大小，可双指缩放(getmScale)；
 * 放大后拖动平移，未放大时左右拖动超过四分之一宽度翻页。
 * 子类可覆盖onChildSetup、onMoveToChild(翻到某页)、onSettle(页面停稳)、onUnsettle(开始缩放或拖动)
 * 以及手势回调。
 */
public class ReaderView extends AdapterView<Adapter>
        implements GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener {

    /**
     * 为false时(例如正在拖动页面上的标注)阅读视图不处理触摸
     */
    public static boolean NoTouch = true;

    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 5.0f;

    private Adapter mAdapter;
    /**
     * Kept even when there is no adapter, and used once one is set.
     */
    private int mCurrent;
    private View mChild;
    private float mScale = 1.0f;
    /**
     * 放大后页面左上角的位置
     */
    private float mLeft, mTop;
    /**
     * 未放大时横向拖动的距离
     */
    private float mSwipe;
    private boolean mScaling;
    private boolean mUserInteracting;
    /**
     * True between onSettle and the matching onUnsettle, so each is delivered once per settle.
     */
    private boolean mSettled;
    /**
     * Set whenever the page may have moved; the next layout with no gesture in progress posts
     * onSettle and clears it.
     */
    private boolean mSettlePending;
    private final GestureDetector mGestureDetector;
    private final ScaleGestureDetector mScaleGestureDetector;

    public ReaderView(Context context) {
        this(context, null);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, this);
        mScaleGestureDetector = new ScaleGestureDetector(context, this);
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // The old page is dropped; the next onMeasure builds a child for mCurrent.
        removeAllViewsInLayout();
        mChild = null;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mChild;
    }

    @Override
    public void setSelection(int position) {
        setDisplayedViewIndex(position);
    }

    public View getDisplayedView() {
        return mChild;
    }

    public int getDisplayedViewIndex() {
        return mCurrent;
    }

    /**
     * 显示第i页(从0开始)
     */
    public void setDisplayedViewIndex(int i) {
        if (mAdapter == null) {
            mCurrent = i;
            return;
        }
        if (i < 0 || i >= mAdapter.getCount()) {
            return;
        }
        // Selecting the page already shown does nothing, unless no child exists yet.
        if (i != mCurrent || mChild == null) {
            mCurrent = i;
            makeChild();
            onMoveToChild(i);
        }
    }

    public void moveToNext() {
        if (mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
            setDisplayedViewIndex(mCurrent + 1);
        }
    }

    public void moveToPrevious() {
        if (mCurrent > 0) {
            setDisplayedViewIndex(mCurrent - 1);
        }
    }

    public float getmScale() {
        return mScale;
    }

    public void setmScale(float scale) {
        // Clamped to 1..5; for example, 7 becomes 5.
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
        mSettlePending = true;
        requestLayout();
    }

    private void makeChild() {
        if (mChild != null) {
            if (mSettled) {
                // The old page gets onUnsettle before removal only if it was settled.
                onUnsettle(mChild);
            }
            removeViewInLayout(mChild);
            mChild = null;
        }
        // Each page starts unzoomed and centred.
        mScale = 1.0f;
        mSwipe = 0;
        mLeft = 0;
        mTop = 0;
        mSettled = false;
        // A null convertView is passed, so no old view is offered for reuse.
        View v = mAdapter.getView(mCurrent, null, this);
        onChildSetup(mCurrent, v);
        LayoutParams params = v.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(v, 0, params, true);
        mChild = v;
        mSettlePending = true;
        requestLayout();
        invalidate();
    }

    protected void onChildSetup(int i, View v) {
    }

    protected void onMoveToChild(int i) {
    }

    protected void onSettle(View v) {
    }

    protected void onUnsettle(View v) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mChild == null && mAdapter != null && mAdapter.getCount() > 0) {
            // Creates the first page lazily, clamping a stale index into range.
            setDisplayedViewIndex(Math.min(Math.max(mCurrent, 0), mAdapter.getCount() - 1));
        }
        int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getSuggestedMinimumHeight() : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        if (mChild != null) {
            // The page reports its own size unconstrained; it is then fitted into this view.
            mChild.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            int cw = mChild.getMeasuredWidth();
            int ch = mChild.getMeasuredHeight();
            // fit is the largest factor that keeps the whole page inside the view. A 600x800 page
            // in a 1080x1920 view gives min(1.8, 2.4) = 1.8, so at mScale 1 the page is 1080x1440.
            float fit = cw > 0 && ch > 0 && w > 0 && h > 0 ? Math.min((float) w / cw, (float) h / ch) : 1;
            mChild.measure(MeasureSpec.makeMeasureSpec(Math.max(1, (int) (cw * fit * mScale)), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(1, (int) (ch * fit * mScale)), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mChild == null) {
            return;
        }
        int w = r - l;
        int h = b - t;
        int cw = mChild.getMeasuredWidth();
        int ch = mChild.getMeasuredHeight();
        int left;
        int top;
        // A page no wider than the view is centred and shifted by the swipe distance. mLeft is
        // reset to the centred position, so a later pinch starts from there.
        if (cw <= w) {
            left = (int) ((w - cw) / 2 + mSwipe);
            mLeft = (w - cw) / 2f;
        } else {
            // A wider page is clamped so neither edge leaves the view: a 2000 px page in a 1000 px
            // view keeps mLeft within [-1000, 0].
            mLeft = Math.max(w - cw, Math.min(0, mLeft));
            left = (int) mLeft;
        }
        if (ch <= h) {
            // A page that fits vertically is always centred, so vertical scrolling has no effect
            // on it.
            mTop = (h - ch) / 2f;
        } else {
            mTop = Math.max(h - ch, Math.min(0, mTop));
        }
        top = (int) mTop;
        mChild.layout(left, top, left + cw, top + ch);
        if (mSettlePending && !mUserInteracting && !mScaling) {
            mSettlePending = false;
            final View settled = mChild;
            // Posted so the callback runs after layout finishes; it is skipped if the page was
            // replaced or already settled in the meantime.
            post(new Runnable() {
                @Override
                public void run() {
                    if (settled == mChild && !mSettled) {
                        mSettled = true;
                        onSettle(settled);
                    }
                }
            });
        }
    }

    private void unsettle() {
        if (mChild != null && mSettled) {
            mSettled = false;
            onUnsettle(mChild);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepts, so children such as marks see touches first.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While a mark is held, the reader consumes every event and ignores it.
        if (!NoTouch) {
            return true;
        }
        mScaleGestureDetector.onTouchEvent(event);
        // Scroll detection is skipped during a pinch, so the two cannot move the page at the same
        // time.
        if (!mScaling) {
            mGestureDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mUserInteracting = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mUserInteracting = false;
                if (mChild != null && mChild.getMeasuredWidth() <= getWidth()) {
                    // A drag past a quarter of the width turns the page; a shorter one springs back.
                    float swipe = mSwipe;
                    mSwipe = 0;
                    // In a 1080 px view the drag must pass 270 px. A leftward (negative) drag goes
                    // to the next page, a rightward one to the previous page.
                    if (swipe < -getWidth() / 4f && mAdapter != null && mCurrent + 1 < mAdapter.getCount()) {
                        moveToNext();
                    } else if (swipe > getWidth() / 4f && mCurrent > 0) {
                        moveToPrevious();
                    }
                }
                // The layout snaps a short swipe back to centre, and the page is marked for
                // settling.
                mSettlePending = true;
                requestLayout();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mChild == null) {
            return false;
        }
        unsettle();
        // An unzoomed page collects horizontal drag in mSwipe for page turning; a wider page pans.
        if (mChild.getMeasuredWidth() <= getWidth()) {
            mSwipe -= distanceX;
        } else {
            mLeft -= distanceX;
        }
        // Vertical pan is always recorded; onLayout then clamps it, or ignores it when the page
        // fits.
        mTop -= distanceY;
        requestLayout();
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        mScaling = true;
        // A pinch cancels any swipe in progress.
        mSwipe = 0;
        unsettle();
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (mChild == null) {
            return false;
        }
        float previous = mScale;
        mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
        // factor is the change actually applied after clamping; at a limit it is 1 and the page
        // does not shift.
        float factor = mScale / previous;
        // The point under the fingers stays where it is.
        mLeft = detector.getFocusX() - (detector.getFocusX() - mChild.getLeft()) * factor;
        mTop = detector.getFocusY() - (detector.getFocusY() - mChild.getTop()) * factor;
        requestLayout();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
        mScaling = false;
        // The page settles after the pinch.
        mSettlePending = true;
        requestLayout();
    }
}
