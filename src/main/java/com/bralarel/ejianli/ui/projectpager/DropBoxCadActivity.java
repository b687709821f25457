/*
 * Confirms and uploads a PDF drawing passed in by DropBoxActivity. onCreate reads the "path" extra
 * and shows its last segment as the drawing name. Tapping add sends the file as a multipart
 * request to uploadDesignFile for the current project group. An errcode of 200 posts
 * ImportDropboxEvent(true) on EventBus and closes the page; the Volley queue, created on first
 * upload, is stopped in onDestroy.
 */
package com.bralarel.ejianli.ui.projectpager;

import android.app.Dialog;
import android.os.Bundle;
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

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 说明:Cad  从我的电脑第三方打开图纸时弹出软件打开.
 */

public class DropBoxCadActivity extends BaseActivity {
    private LinearLayout ll_all;
    private LinearLayout ll_top;
    private Button btn_add;
    private File file;
    private TextView tv_title;
    private boolean flag = false;
    private TextView tv_plan_name;
    private String path;
    private String[] strs;
    private RelativeLayout rl_back;
    private RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dropbox);
        bindView();
        tv_title.setText(getString(R.string.cad));
        tv_plan_name.setText(getString(R.string.cad_name_colon));
        getData();
        setListener();
    }

    private void setListener() {
        rl_back.setOnClickListener(this);
        btn_add.setOnClickListener(this);
    }


    private void getData() {
        // path is required and comes from DropBoxActivity; after the split on the separator,
        // /storage/docs/plan.pdf shows plan.pdf.
        path = getIntent().getStringExtra("path");
        strs = path.split(File.separator);
        tv_plan_name.setText(getString(R.string.cad_name_colon) + strs[strs.length - 1]);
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
                upLoad();
                break;
        }

    }


    /**
     * Sends the form fields project_group_id and name, where name is the same last path segment
     * shown on screen, and attaches the file under the part name addFiles.
     */
    private void upLoad() {
        file = new File(path);
        Map<String, String> param = new HashMap<>();
        param.put("project_group_id", Util.getCurrentProject(this).project_group_id);
        param.put("name", "" + strs[strs.length - 1]);
        // Both listeners dismiss this dialog before doing anything else, so a parse failure still
        // closes it.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        // One request queue is shared by all uploads from this page.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(context);
        }
        MultipartRequest multipartRequest = new MultipartRequest(ConstantUtils.uploadDesignFile,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        UtilLog.e("tag", error.toString());
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }
                }, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                dialog.dismiss();
                UtilLog.e("tag", "返回的结果" + response);
                try {
                    // errcode is compared as a string. Other codes go to shortErrorMsg and leave
                    // the page open for another try; a JSON error is only printed.
                    JSONObject json = new JSONObject(response.toString());
                    String code = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(code)) {
                        ToastUtils.shortgmsg(context, getString(R.string.add_a_success));
                        // Subscribers to ImportDropboxEvent are told that a drawing was added
                        // before this page closes.
                        EventBus.getDefault().post(new ImportDropboxEvent(true));
                        finish();
                    } else {
                        ToastUtils.shortErrorMsg(context, code);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "addFiles", file, param) {
            // Headers are built for each request by the same helper the xUtils calls use, here
            // filling a plain map.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> header = new HashMap<>();
                Util.putRequestParamsHeader(context, header);
                return header;
            }
        };
        mQueue.add(multipartRequest);

    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatch threads when the page goes away and clears the field.
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
        super.onDestroy();
    }
}
