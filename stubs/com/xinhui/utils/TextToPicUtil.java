// Stand-in for the xinhui text-to-picture helper: draws a line of text with Canvas and saves it as a PNG.
package com.xinhui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TextToPicUtil {

    /** Renders text in black on a transparent background; returns the PNG's path, or null if it can't be written. */
    public static String toPic(Context context, String text) {
        if (text == null) {
            text = "";
        }
        float density = context.getResources().getDisplayMetrics().density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(18 * density);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int padding = Math.round(4 * density);
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)) + 2 * padding);
        int height = Math.max(1, (int) Math.ceil(metrics.bottom - metrics.top) + 2 * padding);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawText(text, padding, padding - metrics.top, paint);

        File file = new File(context.getCacheDir(), "text_pic_" + System.currentTimeMillis() + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
