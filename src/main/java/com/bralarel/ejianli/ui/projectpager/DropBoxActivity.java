package com.bralarel.ejianli.ui.projectpager;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.storage.StorageManager;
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
 * 说明:通知的dropBox我的电脑点击一个文件后,弹出软件打开 选择添加之后跳转到通知页面
 */

public class DropBoxActivity extends BaseActivity {
    private LinearLayout  ll_all;
    private LinearLayout ll_top;
    private File file;
    private boolean flag = false;
    private String path ;
    private String[] strs;
    private RelativeLayout rl_back;
    private String url="";
    private ParcelFileDescriptor mInputPFD; // 存储文件描述
    private StorageManager mStorageManager; // 支持动态的存储管理
    private Uri imageUri;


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
        // A missing or empty "dropbox" value means there is no target, so the share is refused
        // with a message in the device language and the activity closes.
        String type =  SpUtils.getInstance(this).getString("dropbox","");
        if (TextUtils.isEmpty(type)){
            if (Util.isCurrentEnvironmentEnglish(this)) {
                ToastUtils.shortgmsg(this, "External operations are temporarily not supported");
            } else {
                ToastUtils.shortgmsg(this, "暂不支持外部操作！");
            }
            finish();
        }else{
            imageUri  = (Uri) getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
            try {
                // Decoding turns escapes such as %20 back into characters, so the extension checks
                // and file paths see the real name. imageUri must be non-null here.
                url =  URLDecoder.decode(imageUri.toString()+"","utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.e("TAG1","url"+url);
            if (url.startsWith("content")){
                setSevenData();
            }

            if ("inform".equals(type)){//通知
                // contains is checked on the lowercased url in this order, so .xlsx maps to "9",
                // .docx to "4", and a name holding both .pdf and .doc gets "5".
                String lowerUrl = url.toLowerCase(Locale.ROOT);
                if (lowerUrl.contains(".pdf")) {
                    flag = true;
                    strs = url.split(File.separator);
                    path = url.split("://")[1];
                    openInform("5");//通知专用
                } else if (lowerUrl.contains(".xls")) {
                    flag = true;
                    strs = url.split(File.separator);
                    path = url.split("://")[1];
                    openInform("9");//通知专用

                } else if (lowerUrl.contains(".doc")) {
                    flag = true;
                    strs = url.split(File.separator);
                    path = url.split("://")[1];
                    openInform("4");//通知专用
                } else if (lowerUrl.contains(".png") || lowerUrl.contains(".jpg")||lowerUrl.contains(".jpeg")) {
                    flag = true;
                    strs = url.split(File.separator);
                    path = url.split("://")[1];
                    openInform("1");//通知专用

                } else {//未支持的文件类型
                    SpUtils.getInstance(this).remove("dropbox");
                    ToastUtils.shortgmsg(this, getString(R.string.current_file_not_exist));
                    finish();
                }

            }else if ("cad".equals(type)){//添加cad图片
                // For cad only PDF drawings are accepted; the stripped path goes to
                // DropBoxCadActivity, which does the upload.
                if (url.toLowerCase(Locale.ROOT).contains(".pdf")) {
                    flag = true;
                    strs = url.split(File.separator);
                    path = url.split("://")[1];
                    Intent intent = new Intent(this, DropBoxCadActivity.class);
                    intent.putExtra("path", path);
                    startActivity(intent);
                    SpUtils.getInstance(this).remove("dropbox");
                    finish();
                }else{//未支持的文件类型
                    SpUtils.getInstance(this).remove("dropbox");
                    ToastUtils.shortgmsg(this, getString(R.string.current_file_not_exist));
                    finish();
                }

            }else{
                // Any other preference value is dropped without a message.
                SpUtils.getInstance(this).remove("dropbox");
                finish();
            }
        }
    }


    /**
     * 将content uri指向的文件复制到本地目录
     */
    private void setSevenData() {
        ParcelFileDescriptor mInputPFD = null;
        try {
            // Opened read-only; a missing document empties url and returns before any copy starts.
            mInputPFD = getContentResolver().openFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            url = "";
            return;
        }
        FileDescriptor fileDescriptor = mInputPFD.getFileDescriptor();

        //创建输入流
        FileInputStream inputStream = new FileInputStream(fileDescriptor);
        //获取文件名字
        updateDirectoryEntries(imageUri);
        //复制文档
        FileOutputStream outputStream = null;
        try {
            // Creates FILE_PARENT_PATH if needed, because the output path built by
            // updateDirectoryEntries lies directly inside it.
            File file = new File(UtilVar.FILE_PARENT_PATH);
            if (!file.exists()) {
                file.mkdirs();
            }
            outputStream = new FileOutputStream(url);
            // Copies in 1024-byte chunks until read returns -1; a 2500-byte file is written as
            // 1024, 1024 and 452 bytes.
            byte[] bytes = new byte[1024];
            int i = -1;
            while ((i = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, i);
                outputStream.flush();
            }
            //关闭IO
            inputStream.close();
            outputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any copy error empties url, so getData falls into the unsupported-file branch.
            url = "";
            return;
        } finally {
            Util.closeQuietly(inputStream);
            Util.closeQuietly(outputStream);
            Util.closeQuietly(mInputPFD);
        }
        // Adds the scheme so the later split on "://" yields the plain local path.
        url = "file://" + url;
        Log.e("TAG", "" + url);
    }

    /**
     * Columns requested from the document provider; only the display name is read.
     */
    private static final String[] DIRECTORY_SELECTION = new String[]{
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
            DocumentsContract.Document.COLUMN_DOCUMENT_ID};

    //获取到文件的名称
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateDirectoryEntries(Uri dir) {
        ContentResolver mResolver = getContentResolver();
        // Try-with-resources closes the cursor. With several rows the last display name wins; with
        // none, url keeps the decoded Uri string.
        try (Cursor cursor = mResolver.query(dir, DIRECTORY_SELECTION, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String displayName = cursor.getString(cursor
                        .getColumnIndex(
                                DocumentsContract.Document.COLUMN_DISPLAY_NAME
                        ));
                // 只保留文件名，防止写到目标目录之外
                if (displayName != null) {
                    // For example, a provider name of ../../a.pdf becomes a.pdf.
                    displayName = new File(displayName).getName();
                }
                url = UtilVar.FILE_PARENT_PATH
                        + "/" + displayName;
            }
        }
    }

    //通知的文件选择
    private void openInform(String type) {//通知专用
        // Passes the local path and the type code getData chose ("1" image, "4" doc, "5" pdf, "9"
        // xls), then clears the preference and closes.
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

    /**
     * The activity itself is rl_back's listener, so its clicks arrive here after the base class
     * has handled them.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
        }
    }
}
