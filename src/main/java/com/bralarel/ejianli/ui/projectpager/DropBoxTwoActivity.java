/*
 * Routes a file opened from outside the app to an in-app screen chosen by a mode string read from
 * the "dropbox" preference key. getData reads that key: when it is empty, a toast in the current
 * language is shown and the activity closes. Otherwise the intent's URI is resolved into url, and
 * a content URI is copied into local storage through setSevenData and updateDirectoryEntries. In
 * "inform" mode a .pdf, .xls or .doc file opens NewCreateInformActivity with a type code, and in
 * "cad" mode a .pdf opens DropBoxCadActivity. Every other case closes, with or without a toast.
 * Each branch taken with a non-empty key removes that key.
 */
package com.bralarel.ejianli.ui.projectpager;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.zhgl.inform.NewCreateInformActivity;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilVar;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * 判断类型
 */
public class DropBoxTwoActivity extends BaseActivity {

    private LinearLayout ll_all;
    private LinearLayout ll_top;
    private RelativeLayout rl_back;
    private String url = "";
    private String path;
    private File file;
    private String[] strs;
    private boolean flag = false;
    private Uri imageUri;
    private static final String[] DIRECTORY_SELECTION =
            new String[]{
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_MIME_TYPE,
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox_all);
        bindView();
        getData();
        setListener();
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
    }


    private void getData() {
        // The stored mode picks the target screen; an empty value means no in-app screen is set up
        // to receive an external file.
        String inform = SpUtils.getInstance(this).getString("dropbox", "");
        if (TextUtils.isEmpty(inform)) {
            // Chooses the toast text by the current language setting.
            if (Util.isCurrentEnvironmentEnglish(this)) {
                ToastUtils.shortgmsg(this, "External operations are temporarily not supported");
            }else {
                ToastUtils.shortgmsg(this, "暂不支持外部操作！");
            }
            // finish only schedules closing; onCreate still goes on to call setListener after this
            // returns.
            finish();
        } else {
            Intent intent = getIntent();
            imageUri = intent.getData();
            try {
                url = URLDecoder.decode("" + imageUri.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.e("TAG2", "" + url);
            // 如果是"content:/"的url，将文件拷贝到本地，获取到新文件的url
            if (url.startsWith("content")) {
                setSevenData();
            }
            // Lowercased once so every extension check below ignores case.
            String lowerUrl = url.toLowerCase(Locale.ROOT);
            if ("inform".equals(inform)) {
                // Checks run in the order pdf, xls, doc and match anywhere in the url, so
                // "report.xlsx" gives type 9 and "notes.docx" gives type 4.
                if (lowerUrl.contains(".pdf")) {
                    flag = true;
                    strs = url.split("/");
                    String[] split = url.split("://");
                    path = split[1];
                    openInform("5");
                } else if (lowerUrl.contains(".xls")) {
                    flag = true;
                    strs = url.split("/");
                    String[] split = url.split("://");
                    path = split[1];
                    openInform("9");
                } else if (lowerUrl.contains(".doc")) {
                    flag = true;
                    strs = url.split("/");
                    String[] split = url.split("://");
                    path = split[1];
                    openInform("4");
                } else {
                    // Unsupported file type: the mode key is cleared before the screen closes with
                    // a toast.
                    SpUtils.getInstance(this).remove("dropbox");
                    ToastUtils.shortgmsg(this, getString(R.string.current_file_not_exist));
                    finish();
                }
            } else if ("cad".equals(inform)) {
                // CAD mode accepts only PDFs; the local path is passed to DropBoxCadActivity as
                // the "path" extra.
                if (lowerUrl.contains(".pdf")) {
                    flag = true;
                    strs = url.split("/");
                    String[] split = url.split("://");
                    path = split[1];
                    Intent intent1 = new Intent(this, DropBoxCadActivity.class);
                    intent1.putExtra("path", path);
                    startActivity(intent1);
                    SpUtils.getInstance(this).remove("dropbox");
                    finish();
                } else {
                    ToastUtils.shortgmsg(this, getString(R.string.current_file_not_exist));
                    SpUtils.getInstance(this).remove("dropbox");
                    finish();
                }
            } else {
                // Any other stored mode is cleared and the screen closes without a message.
                SpUtils.getInstance(this).remove("dropbox");
                finish();
            }
        }
    }

    private void setSevenData() {
        //操作外部文件dropbox
        ParcelFileDescriptor mInputPFD = null;
        try {
            mInputPFD = getContentResolver().openFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Catches both the thrown exception and a null descriptor before getFileDescriptor is
        // used.
        if (mInputPFD == null) {
            url = "";
            return;
        }
        FileDescriptor fd = mInputPFD.getFileDescriptor();
        FileInputStream fileInputStream = new FileInputStream(fd);
        FileOutputStream downloadFile = null;
        try {
            // 通过Uri获取待解析文档的路径
            updateDirectoryEntries(imageUri);
            File file = new File(UtilVar.FILE_PARENT_PATH);
            if (!file.exists()) {
                // Creates the destination directory on first use.
                file.mkdirs();
            }
            downloadFile = new FileOutputStream(url);

            int len;
            byte[] buffer = new byte[1024];
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((len = fileInputStream.read(buffer)) != -1) {
                downloadFile.write(buffer, 0, len);
                downloadFile.flush();
            }
            fileInputStream.close();
            downloadFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A blank url matches no extension, so getData falls into its not-found branch and
            // closes.
            url = "";
            return;
        } finally {
            Util.closeQuietly(fileInputStream);
            Util.closeQuietly(downloadFile);
            Util.closeQuietly(mInputPFD);
        }
        // The scheme prefix lets getData split on "://" as it does for file URLs.
        url = "file://" + url;
        Log.e("TAG", "" + url);
    }


    /**
     * 获取操作外部文件的本地路径。<br>
     * api 21 以上：通过查询content解析返回的Uri获得文件的名称，然后获取本地路径
     *
     * @param uri 解析返回的Uri
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateDirectoryEntries(Uri uri) {
        ContentResolver resolver = getContentResolver();
        try (Cursor cursor = resolver.query(uri, DIRECTORY_SELECTION, null, null, null)) {
            // With several rows the last name wins; with no rows or a null cursor url stays
            // unchanged.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(
                        cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                // The destination is FILE_PARENT_PATH, a slash, and whatever Util.lastNameSegment
                // returns for the display name.
                url = UtilVar.FILE_PARENT_PATH + "/" + Util.lastNameSegment(name);
            }
        }
    }

    /**
     * Passes the local path and the type code ("5" pdf, "9" xls, "4" doc) to
     * NewCreateInformActivity, then clears the mode key and closes this screen.
     */
    private void openInform(String type) {
        Intent intent = new Intent(this, NewCreateInformActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("type", type);
        startActivity(intent);
        SpUtils.getInstance(this).remove("dropbox");
        finish();
    }

    private void bindView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
    }

    @Override
    public void onClick(View v) {
        // Only the back control has a listener, since the file is routed automatically in
        // onCreate.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
