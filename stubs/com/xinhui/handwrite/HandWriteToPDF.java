// Stand-in for the xinhui hand-writing PDF writer: stamps images onto a page of a copy of a PDF with iText.
package com.xinhui.handwrite;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class HandWriteToPDF {

    /** Page, counted from 1, that addImages writes on. */
    public static int writePageNumble = 1;

    /**
     * Copies inPath to outPath with the images drawn on page writePageNumble. Each box is
     * {left, top, width, height} as fractions of the page, measured from its top-left corner.
     */
    public static void addImages(String inPath, String outPath, List<String> imagePaths, List<float[]> boxes)
            throws IOException, DocumentException {
        PdfReader reader = new PdfReader(inPath);
        FileOutputStream out = new FileOutputStream(outPath);
        try {
            PdfStamper stamper = new PdfStamper(reader, out);
            int page = Math.max(1, Math.min(writePageNumble, reader.getNumberOfPages()));
            Rectangle size = reader.getPageSize(page);
            PdfContentByte over = stamper.getOverContent(page);
            for (int i = 0; i < imagePaths.size(); i++) {
                float[] box = boxes.get(i);
                float width = box[2] * size.getWidth();
                float height = box[3] * size.getHeight();
                Image image = Image.getInstance(imagePaths.get(i));
                image.scaleAbsolute(width, height);
                // PDF y runs upwards from the bottom of the page.
                image.setAbsolutePosition(size.getLeft() + box[0] * size.getWidth(), size.getTop() - box[1] * size.getHeight() - height);
                over.addImage(image);
            }
            stamper.close();
        } finally {
            out.close();
            reader.close();
        }
    }
}
