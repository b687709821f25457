package com.artifex.mupdf;

import android.view.View;

import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.util.List;

/**
 * 把屏幕上摆放的签名和日期图片写进PDF：按图片相对页面视图的位置和大小换算到PDF页面上，
 * 读取inPath，写出到outPath
 */
public class RuijinSavePdf {

    private final String inPath;
    private final String outPath;
    private final int page;
    private final List<RuiJinDragScaleView> signList;
    private final View pageView;

    /**
     * @param page     页码，从1开始
     * @param signList 要写入的图片
     * @param pageView 显示该页的视图，用来换算位置
     */
    public RuijinSavePdf(String inPath, String outPath, int page, List<RuiJinDragScaleView> signList, View pageView) {
        this.inPath = inPath;
        this.outPath = outPath;
        this.page = page;
        this.signList = signList;
        this.pageView = pageView;
    }

    public void addText() {
        PdfStamper stamper = null;
        try {
            PdfReader reader = new PdfReader(inPath);
            stamper = new PdfStamper(reader, new FileOutputStream(outPath));
            Rectangle size = reader.getPageSize(page);
            PdfContentByte over = stamper.getOverContent(page);
            int[] pageLocation = new int[2];
            pageView.getLocationOnScreen(pageLocation);
            for (RuiJinDragScaleView sign : signList) {
                int[] location = new int[2];
                sign.iv.getLocationOnScreen(location);
                float width = (float) sign.iv.getWidth() / pageView.getWidth() * size.getWidth();
                float height = (float) sign.iv.getHeight() / pageView.getHeight() * size.getHeight();
                float x = (float) (location[0] - pageLocation[0]) / pageView.getWidth() * size.getWidth();
                float top = (float) (location[1] - pageLocation[1]) / pageView.getHeight() * size.getHeight();
                Image image = Image.getInstance(sign.picPath);
                image.scaleAbsolute(width, height);
                // PDF y runs upwards from the bottom of the page.
                image.setAbsolutePosition(size.getLeft() + x, size.getTop() - top - height);
                over.addImage(image);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stamper != null) {
                try {
                    stamper.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
