// Stand-in for MuPDF's viewer activity: shows the PDF's file name and page count; "完成" returns the same path.
package com.artifex.mupdf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Opens the PDF only to read its page count and password state, then closes it at once; unlike
 * MuPDF's viewer, it never renders a page.
 */
public class MuPDFActivity extends Activity {

    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getIntent().getStringExtra("path");

        TextView info = new TextView(this);
        String name = path == null ? "" : new File(path).getName();
        try {
            MuPDFCore core = new MuPDFCore(path);
            info.setText(core.needsPassword() ? name + "（需要密码）" : name + "\n共" + core.countPages() + "页");
            core.onDestroy();
        } catch (Exception e) {
            info.setText(name + "\n无法打开");
        }

        Button done = new Button(this);
        done.setText("完成");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("path", path);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(info);
        layout.addView(done);
        setContentView(layout);
    }
}
