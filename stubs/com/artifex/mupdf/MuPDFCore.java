// Stand-in for the MuPDF renderer core: page count and page sizes are read with iText; pages are drawn as blank white pages.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.lowagie.text.Rectangle;
import com.lowagie.text.exceptions.BadPasswordException;
import com.lowagie.text.pdf.PdfReader;

import java.io.IOException;

public class MuPDFCore {

    private PdfReader reader;
    private boolean needsPassword;

    /** Throws when the file is missing or not a PDF. */
    public MuPDFCore(String path) throws Exception {
        try {
            reader = new PdfReader(path);
        } catch (BadPasswordException e) {
            needsPassword = true;
        } catch (LinkageError e) {
            // iText 2.1.7 decrypts with an old BouncyCastle that is not on the class path.
            throw new IOException("cannot decrypt " + path, e);
        }
    }

    public int countPages() {
        return reader == null ? 0 : reader.getNumberOfPages();
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    /** Size in PDF units of the page at index page (counted from 0), rotation applied. */
    public PointF getPageSize(int page) {
        if (reader == null) {
            return new PointF(0, 0);
        }
        Rectangle size = reader.getPageSizeWithRotation(page + 1);
        return new PointF(size.getWidth(), size.getHeight());
    }

    /** A white bitmap width pixels wide with the page's aspect ratio. */
    public Bitmap drawPage(int page, int width) {
        PointF size = getPageSize(page);
        int height = size.x > 0 ? Math.round(width * size.y / size.x) : width;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    public void onDestroy() {
        if (reader != null) {
            reader.close();
        }
        reader = null;
    }
}
