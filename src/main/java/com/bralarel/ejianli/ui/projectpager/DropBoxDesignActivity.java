/*
 * Receives a file shared to the app, copies it into app storage when it arrives as a content URI,
 * and lets the user upload it as a plan file to the current project. onCreate binds the views,
 * then getData resolves the URI into the shared url field; for content URIs it calls setSevenData
 * and updateDirectoryEntries, which replace url with the local path or blank it on failure. Only a
 * resolved url containing ".mpp" sets flag, strs and path. The add button reads all three, so
 * getData must finish before upLoad can run. upLoad posts a multipart request and, when errcode is
 * "200", broadcasts ImportDropboxEvent and closes the screen.
 */
package com.bralarel.ejianli.ui.projectpager;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bralarel.R;
import com.bralarel.ejianli.bean.ImportDropboxEvent;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.MultipartRequest;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.utils.UtilVar;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * dropbox导入项目进度信息页面
 */
public class DropBoxDesignActivity extends BaseActivity {

    private LinearLayout ll_all;
    private LinearLayout ll_top;
    private RelativeLayout rl_back;
    private TextView tv_title;
    private String url = "";
    private Button btn_add;
    private TextView tv_plan_name;
    private String path;
    private File file;
    /**
     * Segments of the final url split on "/"; the last one is the file name shown on screen and
     * sent as file_name.
     */
    private String[] strs;
    /**
     * Set only when getData accepts a ".mpp" url; the add button refuses to upload while it is
     * false.
     */
    private boolean flag = false;
    private Uri imageUri;
    /**
     * Projection for the document query; only the display name column is read back.
     */
    private static final String[] DIRECTORY_SELECTION =
            new String[]{
                    DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                    DocumentsContract.Document.COLUMN_MIME_TYPE,
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox);
        bindView();
        getData();
        setListener();
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }


    private void getData() {
        // Takes the URI from the EXTRA_STREAM extra, where a send intent carries it.
        imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        try {
            // Decodes percent-escapes so the name checks and the displayed name see plain
            // characters, e.g. "plan%20A.mpp" becomes "plan A.mpp".
            url = URLDecoder.decode(imageUri.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        UtilLog.e("TAG", "" + url);
        // 如果是"content:/"的url，将文件拷贝到本地，获取到新文件的url
        if (url.startsWith("content")) {
            setSevenData();
        }
        // Case-insensitive match anywhere in the url, so "Plan.MPP" passes.
        if (url.toLowerCase(Locale.ROOT).contains(".mpp")) {
            flag = true;
            strs = url.split("/");
            tv_plan_name.setText(getString(R.string.plan_name_colon) + strs[strs.length - 1]);

            String[] split = url.split("://");
            path = split[1];
        } else {
            ToastUtils.shortgmsg(this, getString(R.string.current_file_not_exist));
        }
    }

    private void setSevenData() {
        //操作外部文件dropbox
        ParcelFileDescriptor mInputPFD = null;
        try {
            mInputPFD = getContentResolver().openFileDescriptor(imageUri, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A blank url makes getData's ".mpp" check fail, so the user sees the not-found toast.
            url = "";
            return;
        }
        FileInputStream fileInputStream = null;
        FileOutputStream downloadFile = null;
        try {
            FileDescriptor fd = mInputPFD.getFileDescriptor();
            fileInputStream = new FileInputStream(fd);
            // 通过Uri获取待解析文档的路径
            updateDirectoryEntries(imageUri);
            File file = new File(UtilVar.FILE_PARENT_PATH);
            // Creates the destination directory on first use so the FileOutputStream can be opened
            // inside it.
            if (!file.exists()) {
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
            url = "";
            return;
        } finally {
            Util.closeQuietly(fileInputStream);
            Util.closeQuietly(downloadFile);
            Util.closeQuietly(mInputPFD);
        }
        // Adding the scheme lets getData split on "://" the same way it does for URIs that were
        // file URLs from the start.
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
            // If the query returns several rows the last one's name wins; if it returns none or a
            // null cursor, url is left unchanged.
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                // The destination is FILE_PARENT_PATH, a slash, and whatever Util.lastNameSegment
                // returns for the display name.
                url = UtilVar.FILE_PARENT_PATH + "/" + Util.lastNameSegment(name);
            }
        }
    }

    private void bindView() {
        ll_all = (LinearLayout) findViewById(R.id.ll_all);
        ll_top = (LinearLayout) findViewById(R.id.ll_top);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_plan_name = (TextView) findViewById(R.id.tv_plan_name);
        btn_add = (Button) findViewById(R.id.btn_add);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.btn_add:
                // flag is true only after getData accepted a ".mpp" file, which also means path
                // and strs have been set.
                if (flag) {
                    upLoad();
                } else {
                    ToastUtils.shortgmsg(this, getString(R.string.current_file_not_exist));
                }
                break;
        }
    }

    private void upLoad() {
        // Sends the local file as the multipart part "file", together with the current project's
        // project_group_id and the file name, showing a progress dialog until either callback
        // runs.
        file = new File(path);
        Map<String, String> stringMap = new HashMap<String, String>();
        stringMap.put("project_group_id", Util.getCurrentProject(this).project_group_id);
        stringMap.put("file_name",""+ strs[strs.length-1]);
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();

        // A fresh queue for each upload; both callbacks stop it once the single request has
        // finished.
        final RequestQueue mQueue = Volley.newRequestQueue(context);
        MultipartRequest multipartRequest = new MultipartRequest(ConstantUtils.uploadSmMppFile,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        mQueue.stop();
                        UtilLog.e("tag", error.toString());
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }
                }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                dialog.dismiss();
                mQueue.stop();
                UtilLog.e("tag", "返回的结果" + response);
                try {

                    // The body is parsed as JSON. A missing errcode or msg key throws, is caught
                    // below and only logged, so the screen stays open with no toast.
                    JSONObject object = new JSONObject(response.toString());
                    String errcode = object.getString("errcode");
                    object.getString("msg");
                    // errcode is compared as a string, so only the text "200" counts as success.
                    if ("200".equals(errcode)) {
                        ToastUtils.shortgmsg(context, getString(R.string.add_a_success));
                        // Notifies subscribers of the finished import before this screen closes.
                        EventBus.getDefault().post(new ImportDropboxEvent(true));
                        finish();
                    }else {
                        ToastUtils.shortErrorMsg(context,errcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, "file", file, stringMap) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // Each request carries the app's common headers filled in by
                // Util.putRequestParamsHeader.
                Util.putRequestParamsHeader(context, headers);
                return headers;
            }

        };
        mQueue.add(multipartRequest);
    }
}
