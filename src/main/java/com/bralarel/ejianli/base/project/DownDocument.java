/*
 * Lets the user download a file from a URL passed in the intent and open it with another app.
 * onCreate reads the url, type and name extras, resolves the local target file, then picks one of
 * two states: if the file already exists it shows only the open button, otherwise it wires a
 * download button that streams the file to the target while updating a progress bar and text. Both
 * states open the file through a view intent typed by the type extra.
 */
package com.bralarel.ejianli.base.project;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.io.IOException;

public class DownDocument extends Activity  {
    @ViewInject(R.id.iv_back)
    private ImageView iv_back;
    @ViewInject(R.id.btn_open)
    private Button btn_open;
    @ViewInject(R.id.btn_down)
    private Button btn_down;
    @ViewInject(R.id.pb_progress)
    private ProgressBar pb_progress;
    @ViewInject(R.id.tv_progress)
    private TextView tv_progress;
    /**
     * Filled by getData before anything else; type serves both as the file extension and as the
     * subtype of the application/ MIME type.
     */
    private String url;
    private String type;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down);
        // Fills the @ViewInject fields from the layout, which must happen after setContentView and
        // before any of them is used.
        ViewUtils.inject(this, this);
        // 接收传过来的参数
        getData();
        // Null when the name would resolve outside the storage root; the download handler then
        // only shows an error.
        final File target = getTargetFile();
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A file already at the target path counts as downloaded, so no request is made.
        if (target != null && Util.isFilePathExist(target.getPath())) {
            tv_progress.setText("已下载");
            btn_open.setVisibility(View.VISIBLE);
            btn_down.setVisibility(View.INVISIBLE);
            pb_progress.setVisibility(View.INVISIBLE);
            btn_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 用外部应用打开文件
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(target);
                        // The MIME type is application/ plus the type extra, e.g. application/pdf
                        // for type pdf.
                        intent.setDataAndType(uri, "application/" + type);
                        startActivity(intent);
                    } catch (Exception e) {
                        // This catch covers the case where no installed app handles the type.
                        Toast.makeText(getApplicationContext(), "您的手机没有查看该文件的软件", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } else {

            btn_down.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (target == null) {
                        Toast.makeText(getApplicationContext(),
                                "路径失效", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    HttpUtils httpUtils = new HttpUtils();
                    // Writes straight to the target path; on success the open button, already
                    // bound to the same target below, works without rebinding.
                    httpUtils.download(url, target.getPath(), true, false,
                            new RequestCallBack<File>() {
                                @Override
                                public void onSuccess(
                                        ResponseInfo<File> responseInfo) {
                                    btn_open.setVisibility(View.VISIBLE);
                                    btn_down.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onFailure(HttpException e,
                                                      String arg1) {
                                    Toast.makeText(getApplicationContext(),
                                            "路径失效", Toast.LENGTH_SHORT).show();
                                    // Restores the download button, made unclickable while
                                    // loading, so the user can retry.
                                    btn_down.setVisibility(View.VISIBLE);
                                    btn_down.setClickable(true);
                                    btn_down.setText("重新下载");
                                }

                                @Override
                                public void onLoading(long total,
                                                      long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                    btn_down.setClickable(false);
                                    btn_down.setText("正在下载..");
                                    pb_progress.setVisibility(View.VISIBLE);
                                    pb_progress.setMax((int) total);
                                    pb_progress.setProgress((int) current);
                                    // Integer arithmetic truncates: with total 5,242,880 and
                                    // current 2,621,440 bytes the text reads 50%2M/5M.
                                    tv_progress.setText(current * 100 / total
                                            + "%" + current / 1024 / 1024 + "M"
                                            + "/" + total / 1024 / 1024 + "M");
                                }
                            });
                }
            });
            // Bound before any download finishes, so the success callback only has to make it
            // visible.
            btn_open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // 用外部应用打开文件
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        Uri uri = Uri.fromFile(target);
                        intent.setDataAndType(uri, "application/" + type);
                        startActivity(intent);
                    } catch (Exception e) {
                        // Reached when startActivity throws, e.g. when no app accepts the MIME
                        // type.
                        Toast.makeText(getApplicationContext(), "您的手机没有查看该文件的软件", Toast.LENGTH_LONG).show();
                    }
                }
            });

        }
    }

    /**
     * Builds name.type under a fixed external storage root and accepts it only if its canonical
     * path stays inside that root, so a name such as ../x yields null; an IOException while
     * resolving also yields null.
     */
    private File getTargetFile() {
        File base = new File("/storage/emulated/0/");
        File file = new File(base, name + "." + type);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @Description: 接收传过来的参数
     */
    private void getData() {
        // Each missing extra leaves its field null; a null name or type then appears as the text
        // "null" in the file name.
        Intent intent = getIntent();
        url = intent.getStringExtra("url");// 数据的路径
        type = intent.getStringExtra("type");// 数据类型
        name = intent.getStringExtra("name");// 数据名称
    }
}
