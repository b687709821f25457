/*
 * Renders one PDF page as a bitmap and lays marks (MoveLayout), pen or signature images and an
 * optional drawing layer (PdfTuYa) over it. Marks and images keep their position and size in PDF
 * units, along with the page size they were recorded against (pdfwidth/pdfheight). onMeasure and
 * onLayout turn these into pixels of the current view size, so when ReaderView resizes the view
 * for a zoom, everything follows. The base bitmap is drawn once, in onLayout, at the first width
 * shown; addHq adds a sharper redraw once the view has grown, and removeHq drops it. setPage loads
 * the page size from the core; until it is called the page is -1, nothing is drawn and
 * unconstrained measuring reports 1x1.
 */
package com.artifex.mupdf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralarel.ejianli.bean.PaintImageData;
import com.bralarel.ejianli.utils.UtilVar;
import com.bralarel.ejianli.view.PdfTuYa;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PDF标注的页面视图：画出页面图像，上面放标注(MoveLayout)、画笔图片和画笔图层(PdfTuYa)。
 * 标注和图片的位置、大小以PDF坐标保存，按当前视图大小换算成像素，所以随缩放一起移动。
 */
public class MeasureImagePageView extends ViewGroup {

    /**
     * 放大后重新绘制页面时的最大边长(像素)
     */
    private static final int MAX_HQ_SIZE = 4096;

    private final MuPDFCore core;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    /**
     * -1 means no page; onLayout and addHq check page >= 0 before asking the core to draw.
     */
    private int page = -1;
    /**
     * Page size in PDF units; it is the default reference size for marks and images without one,
     * and the size reported when measured unconstrained.
     */
    private PointF pageSize = new PointF();
    /**
     * Drawn at the first laid-out width and kept until setPage clears it, so later zooms only
     * stretch it.
     */
    private Bitmap entireBitmap;
    /**
     * When present, onDraw uses it instead of entireBitmap.
     */
    private Bitmap hqBitmap;
    /**
     * Limits the load-finished broadcast to once per setPage.
     */
    private boolean loadNotified;

    private PdfTuYa paintView;
    private final List<MoveLayout> addViews = new ArrayList<MoveLayout>();
    /**
     * paintViews and paintData are parallel lists: entry i of one belongs to entry i of the other.
     * addPaintView appends to both and clearAddViews clears both.
     */
    private final List<ImageView> paintViews = new ArrayList<ImageView>();
    private final List<PaintImageData> paintData = new ArrayList<PaintImageData>();
    /**
     * Never reset, so tags stay distinct across setPage calls on the same view.
     */
    private int tagSeq;

    public MeasureImagePageView(Context context, MuPDFCore core) {
        super(context);
        this.core = core;
        setWillNotDraw(false);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * 显示第page页(从0开始)，清除之前页面的标注
     */
    public void setPage(int page) {
        this.page = page;
        pageSize = core.getPageSize(page);
        entireBitmap = null;
        hqBitmap = null;
        loadNotified = false;
        removePaint();
        clearAddViews();
        requestLayout();
        invalidate();
    }

    /**
     * @return 页码，从0开始
     */
    public int getPage() {
        return page;
    }

    /**
     * 按当前大小重新绘制清晰的页面图像；页面第一次显示完成时发出PDF加载完成的广播
     */
    public void addHq() {
        int w = getWidth();
        // Redraws only when the view is more than 10% wider than the base bitmap. For example,
        // with a 1000 px base, a 1200 px view is redrawn at 1200 px, while a 1050 px view keeps
        // the base. Widths above 4096 are capped.
        if (page >= 0 && entireBitmap != null && w > entireBitmap.getWidth() * 1.1f) {
            hqBitmap = core.drawPage(page, Math.min(w, MAX_HQ_SIZE));
            invalidate();
        }
        // Sent on the first addHq after the base bitmap exists, whether or not a sharper redraw
        // happened.
        if (!loadNotified && entireBitmap != null) {
            loadNotified = true;
            getContext().sendBroadcast(new Intent(UtilVar.PDF_LOAD_FINISHI));
        }
    }

    /**
     * 缩放或滑动开始时丢弃清晰图像，改用页面原图
     */
    public void removeHq() {
        if (hqBitmap != null) {
            hqBitmap = null;
            invalidate();
        }
    }

    /**
     * @return 画笔图层，没有时新建并盖在页面上
     */
    public PdfTuYa getPaintIntence() {
        if (paintView == null) {
            paintView = new PdfTuYa(getContext());
            addView(paintView);
        }
        return paintView;
    }

    /**
     * 移除画笔图层
     */
    public void removePaint() {
        if (paintView != null) {
            removeView(paintView);
            paintView = null;
        }
    }

    public void addChildView(MoveLayout moveLayout) {
        // A mark with no recorded page size is taken to be in the current page's units.
        if (moveLayout.pdfwidth <= 0 || moveLayout.pdfheight <= 0) {
            moveLayout.pdfwidth = pageSize.x;
            moveLayout.pdfheight = pageSize.y;
        }
        // The tag identifies the mark for removeData.
        moveLayout.setTag(String.valueOf(++tagSeq));
        addViews.add(moveLayout);
        addView(moveLayout);
    }

    /**
     * 添加画笔或签名图片，data中的位置和大小为PDF坐标
     */
    public void addPaintView(ImageView imageView, PaintImageData data) {
        if (data.pdfwidth <= 0 || data.pdfheight <= 0) {
            // The image data holds ints, so the page size is truncated here.
            data.pdfwidth = (int) pageSize.x;
            data.pdfheight = (int) pageSize.y;
        }
        // FIT_XY stretches the image to the exact pixel size onMeasure derives from its PDF size.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        paintViews.add(imageView);
        paintData.add(data);
        addView(imageView);
    }

    public List<MoveLayout> getAddViews() {
        return addViews;
    }

    public List<PaintImageData> getPaintData() {
        return paintData;
    }

    /**
     * 删除tag(addChildView时给的)为tag的标注
     */
    public void removeData(String tag) {
        Iterator<MoveLayout> it = addViews.iterator();
        while (it.hasNext()) {
            MoveLayout moveLayout = it.next();
            // Every mark whose tag matches is removed; removing through the iterator keeps the
            // loop valid.
            if (String.valueOf(moveLayout.getTag()).equals(tag)) {
                it.remove();
                removeView(moveLayout);
            }
        }
    }

    /**
     * 删除全部标注和图片
     */
    public void clearAddViews() {
        for (MoveLayout moveLayout : addViews) {
            removeView(moveLayout);
        }
        addViews.clear();
        for (ImageView imageView : paintViews) {
            removeView(imageView);
        }
        paintViews.clear();
        paintData.clear();
    }

    /**
     * 删除还没有确认的临时标注
     */
    public void clearTemporary() {
        Iterator<MoveLayout> it = addViews.iterator();
        while (it.hasNext()) {
            MoveLayout moveLayout = it.next();
            // Only marks still flagged temporary are removed; temToformal clears that flag on all
            // current marks.
            if (moveLayout.istemporary) {
                it.remove();
                removeView(moveLayout);
            }
        }
    }

    /**
     * 确认临时标注
     */
    public void temToformal() {
        for (MoveLayout moveLayout : addViews) {
            moveLayout.istemporary = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w;
        int h;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // Unconstrained, the view reports the page size in PDF units; ReaderView scales it.
            w = Math.max(1, (int) pageSize.x);
            h = Math.max(1, (int) pageSize.y);
        } else {
            w = MeasureSpec.getSize(widthMeasureSpec);
            h = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(w, h);
        // The drawing layer gets exactly the page size, so it covers the whole page.
        int exactW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
        int exactH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        if (paintView != null) {
            paintView.measure(exactW, exactH);
        }
        // Marks may size themselves freely, up to the page size.
        int wrapW = MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST);
        int wrapH = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
        for (MoveLayout moveLayout : addViews) {
            moveLayout.measure(wrapW, wrapH);
        }
        for (int i = 0; i < paintViews.size(); i++) {
            PaintImageData data = paintData.get(i);
            // The image's pixel size comes from data.wide and data.length relative to its recorded
            // page size, scaled to the view size, and is never below 1 px.
            int pw = Math.max(1, (int) (data.wide / data.pdfwidth * w));
            int ph = Math.max(1, (int) (data.length / data.pdfheight * h));
            paintViews.get(i).measure(MeasureSpec.makeMeasureSpec(pw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ph, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        // The page is drawn once, at the first size it is shown at.
        if (entireBitmap == null && page >= 0 && w > 0) {
            // The base bitmap's width is capped at 4096 px, like the sharper redraw.
            entireBitmap = core.drawPage(page, Math.min(w, MAX_HQ_SIZE));
            invalidate();
        }
        if (paintView != null) {
            paintView.layout(0, 0, w, h);
        }
        for (MoveLayout moveLayout : addViews) {
            // A mark's centre sits at loc_x/pdfwidth of the view width: loc_x 300 on a 600-wide
            // page in a 1000 px view puts it at 500 px.
            layoutCentered(moveLayout, moveLayout.loc_x / moveLayout.pdfwidth * w,
                    moveLayout.loc_y / moveLayout.pdfheight * h);
        }
        for (int i = 0; i < paintViews.size(); i++) {
            PaintImageData data = paintData.get(i);
            // The float cast comes before dividing, so the fraction is not cut to a whole number.
            layoutCentered(paintViews.get(i), (float) data.loc_x / data.pdfwidth * w,
                    (float) data.loc_y / data.pdfheight * h);
        }
    }

    private static void layoutCentered(View child, float cx, float cy) {
        // Centres the child on (cx, cy) at its measured size; a child near an edge can extend past
        // the page.
        int left = (int) (cx - child.getMeasuredWidth() / 2f);
        int top = (int) (cy - child.getMeasuredHeight() / 2f);
        child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The sharper redraw wins when it exists; the base bitmap is the fallback.
        Bitmap bitmap = hqBitmap != null ? hqBitmap : entireBitmap;
        if (bitmap != null) {
            // Either bitmap is stretched to the full view, so a zoomed page shows the base image
            // scaled until addHq runs.
            dst.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(bitmap, null, dst, bitmapPaint);
        }
    }
}
