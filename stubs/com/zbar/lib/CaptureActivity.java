// Stand-in for the ZBar camera scanner: no camera here; it decodes a QR image handed to it (extra "qr_image_path" or the data Uri) with ZXing and hands the text on: a person's code (the app's own QR link, www.company.example/show/ or www.qrlink.example/show/ and the DES of the id) opens the person's card PersonDetailByPhone, another link opens in a viewer, any other code is a web login to approve (ScanLogin).
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bralarel.ejianli.addresslist.PersonDetailByPhone;
import com.bralarel.ejianli.ui.ScanLogin;
import com.bralarel.util.DesUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

    public static final String EXTRA_IMAGE_PATH = "qr_image_path";
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bitmap bitmap = loadImage(getIntent());
        String text = bitmap == null ? null : decode(bitmap);
        if (text != null) {
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT, text);
            setResult(RESULT_OK, data);
            String person = text.replaceFirst("^http://www\\.(company|qrlink)\\.example/show/", "");
            if (!person.equals(text)) {
                startActivity(new Intent(this, PersonDetailByPhone.class).putExtra("otherUserId", DesUtils.decryptDES(person, "CHANGEME")));
            } else if (text.startsWith("http://") || text.startsWith("https://")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            } else {
                startActivity(new Intent(this, ScanLogin.class).putExtra("uuid", text));
            }
            finish();
            return;
        }
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        tv.setText(bitmap == null ? "没有可扫描的二维码图片" : "未识别到二维码");
        setContentView(tv);
    }

    private Bitmap loadImage(Intent intent) {
        String path = intent.getStringExtra(EXTRA_IMAGE_PATH);
        Uri uri = path != null ? Uri.fromFile(new File(path)) : intent.getData();
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
