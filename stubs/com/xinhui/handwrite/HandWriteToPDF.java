// Stand-in for the xinhui hand-writing PDF writer: stamps an image onto a page of a copy of a PDF with iText.
package com.xinhui.handwrite;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import java.io.FileOutputStream;
import java.io.IOException;

public class HandWriteToPDF {

    /** Page, counted from 1, that addImage writes on. */
    public static int writePageNumble = 1;

    /**
     * Copies inPath to outPath with the image drawn on page writePageNumble. x and y are the
     * image's top-left corner in PDF units from the page's top-left corner, width and height its
     * size in PDF units.
     */
    public static void addImage(String inPath, String outPath, String imagePath,
                                float x, float y, float width, float height) throws IOException, DocumentException {
        PdfReader reader = new PdfReader(inPath);
        FileOutputStream out = new FileOutputStream(outPath);
        try {
            PdfStamper stamper = new PdfStamper(reader, out);
            int page = Math.max(1, Math.min(writePageNumble, reader.getNumberOfPages()));
            Rectangle size = reader.getPageSize(page);
            Image image = Image.getInstance(imagePath);
            image.scaleAbsolute(width, height);
            image.setAbsolutePosition(size.getLeft() + x, size.getTop() - y - height);
            stamper.getOverContent(page).addImage(image);
            stamper.close();
        } finally {
            out.close();
            reader.close();
        }
    }
}
