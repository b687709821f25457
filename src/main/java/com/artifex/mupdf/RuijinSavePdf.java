/*
 * Records where signature and date images sit on a page view, as fractions of the view's size, and
 * passes the image paths and those boxes, with inPath and outPath, to HandWriteToPDF.addImages.
 * The boxes are measured when the object is built, so the views must be laid out on screen at that
 * time.
 */
package com.artifex.mupdf;

import android.view.View;

import com.xinhui.handwrite.HandWriteToPDF;

import java.util.ArrayList;
import java.util.List;

/**
 * 把屏幕上摆放的签名和日期图片写进PDF：创建时按图片相对页面视图的位置和大小记下它们在页面上的比例，
 * addText时读取inPath，写到HandWriteToPDF.writePageNumble页，输出到outPath；写入失败时返回false
 */
public class RuijinSavePdf {

    private final String inPath;
    private final String outPath;
    private final List<String> picPaths = new ArrayList<String>();
    private final List<float[]> boxes = new ArrayList<float[]>();

    /**
     * @param signList 要写入的图片，此时须仍显示在屏幕上
     * @param pageView 显示该页的视图，用来换算位置
     */
    public RuijinSavePdf(String inPath, String outPath, List<RuiJinDragScaleView> signList, View pageView) {
        this.inPath = inPath;
        this.outPath = outPath;
        int[] pageLocation = new int[2];
        pageView.getLocationOnScreen(pageLocation);
        float w = pageView.getWidth();
        float h = pageView.getHeight();
        for (RuiJinDragScaleView sign : signList) {
            int[] location = new int[2];
            sign.iv.getLocationOnScreen(location);
            picPaths.add(sign.picPath);
            // Each box is {left, top, width, height} relative to the page view; an image 300 px
            // from the left of a 1200 px wide page gets left 0.25.
            boxes.add(new float[]{(location[0] - pageLocation[0]) / w, (location[1] - pageLocation[1]) / h,
                    sign.iv.getWidth() / w, sign.iv.getHeight() / h});
        }
    }

    public boolean addText() {
        try {
            HandWriteToPDF.addImages(inPath, outPath, picPaths, boxes);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
