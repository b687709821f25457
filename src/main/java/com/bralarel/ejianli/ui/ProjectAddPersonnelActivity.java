/*
 * Searches for one user by a typed login key and, after confirmation, invites that user into the
 * project group whose id is kept in shared preferences. onCreate binds views and listeners, then
 * hides every result panel. Tapping the find icon runs a GET whose JSON reply fills the result
 * row, shows the no-data panel or shows the error panel. Tapping the result row opens a
 * confirmation dialog built from currentUser, and confirming POSTs that user's id with the group
 * id. A successful invite returns RESULT_OK to the caller and finishes the activity.
 */
package com.bralarel.ejianli.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectAddPersonnelActivity extends BaseActivity {
    private ImageView iv_find;
    private EditText et;
    private LinearLayout ll_personnel;
    private CircleImageView civ;
    private TextView tv_name;
    private ProgressBar pb;
    private LinearLayout ll_no_data;
    private TextView tv_no_data;
    private LinearLayout ll_err;
    private Button bt_restart;
    /**
     * Last user found by a search. It is reset to null on request failure and before each
     * successful reply is read, and it is read by showAddDilog and addPerson.
     */
    private User currentUser;
    /**
     * Created in initDatas, so every display call depends on onCreate having finished. It shows
     * the people drawable while an avatar loads and when loading fails.
     */
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_project_add_personnel);
        // bindViews must run before bindListeners and initDatas, because both of those dereference
        // the view fields it assigns.
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();

    }

    private void fetchIntent() {
    }

    private void bindViews() {
        iv_find = (ImageView) findViewById(R.id.iv_find);
        et = (EditText) findViewById(R.id.et);
        ll_personnel = (LinearLayout) findViewById(R.id.ll_personnel);
        civ = (CircleImageView) findViewById(R.id.civ);
        tv_name = (TextView) findViewById(R.id.tv_name);
        pb = (ProgressBar) findViewById(R.id.pb);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        tv_no_data = (TextView) findViewById(R.id.tv_no_data);
        ll_err = (LinearLayout) findViewById(R.id.ll_err);
        bt_restart = (Button) findViewById(R.id.bt_restart);
    }

    private void initDatas() {
        setBaseTitle(getString(R.string.add_personnel));
        // All four panels start hidden, so nothing shows until the first search.
        ll_personnel.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        ll_err.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.people);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);

    }

    private void bindListeners() {
        iv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field shows a prompt naming the key instead of sending a request.
                if (StringUtil.isNullOrEmpty(et.getText().toString()
                        .toString())) {
                    ToastUtils.shortEmptyPrompt(context,
                            getString(R.string.key));
                } else {
                    getDatas();
                }
            }
        });
        // The row only becomes visible after a search found a user, which is what lets
        // showAddDilog read currentUser.
        ll_personnel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDilog();
            }
        });
        bt_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatas();
            }
        });
    }

    private void getDatas() {
        // Loading state: only the progress bar is visible while the request is in flight.
        ll_personnel.setVisibility(View.GONE);
        pb.setVisibility(View.VISIBLE);
        ll_err.setVisibility(View.GONE);
        ll_no_data.setVisibility(View.GONE);
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // The group id from shared preferences is sent as a query parameter on the search and in
        // the body of the invite.
        String project_group_id = SpUtils.getInstance(context).getString(
                "project_group_id", "");
        params.addQueryStringParameter("project_group_id",
                project_group_id);
        // The trimmed key is appended as a path segment. For example, the key " abc " requests
        // getUserByLoginID + "/abc".
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserByLoginID + "/"
                        + et.getText().toString().trim(), params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // Failure clears currentUser along with hiding the row. The error panel is
                        // shown so the retry button is reachable.
                        ll_personnel.setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                        ll_err.setVisibility(View.VISIBLE);
                        ll_no_data.setVisibility(View.GONE);
                        currentUser = null;
                        ll_personnel.setVisibility(View.GONE);
                        ToastUtils.shortgmsg(context, context.getResources()
                                .getString(R.string.net_error));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Every panel is hidden first, and which one reappears depends on the
                        // reply. A non-200 errcode leaves them all hidden and only shows a toast.
                        ll_personnel.setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                        ll_err.setVisibility(View.GONE);
                        ll_no_data.setVisibility(View.GONE);
                        try {
                            // The reply is expected as {"errcode": ..., "msg": ...}, where msg is
                            // itself JSON text that may hold a "user" object. getString also
                            // accepts a numeric errcode by converting it to text.
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String errcode = jsonObject.getString("errcode");
                            String msg = jsonObject.getString("msg");
							/* 打印返回内容 */
                            UtilLog.e("tag", msg);
                            if (Integer.parseInt(errcode) == 200) {
                                // msg is parsed a second time because it carries nested JSON as a
                                // string.
                                JSONObject msgOject = new JSONObject(msg);
                                // Drop the previous search result before reading the new one
                                currentUser = null;
                                if (msgOject.has("user")) {
                                    currentUser = JsonUtils
                                            .ToGson(msgOject.getString("user"),
                                                    User.class);
                                }
                                // currentUser stays null when msg has no "user" key or the
                                // conversion yields null. That case counts as "no data".
                                if (currentUser == null) {
                                    ll_no_data.setVisibility(View.VISIBLE);
                                    ll_personnel.setVisibility(View.GONE);
                                } else {
                                    ll_no_data.setVisibility(View.GONE);
                                    ll_personnel.setVisibility(View.VISIBLE);
                                    tv_name.setText(currentUser.name);
                                    // The avatar loads asynchronously through bitmapUtils, with
                                    // the placeholder set in initDatas.
                                    bitmapUtils.display(civ, currentUser.user_pic);
                                }
                            } else {
                                ToastUtils.shortErrorMsg(context, errcode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            ll_err.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void showAddDilog() {
        // The dialog is shown before its window is sized and given content, because AlertDialog
        // installs its own layout when first shown, which would replace content set earlier.
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int screenWidth = wm.getDefaultDisplay().getWidth();
        android.view.WindowManager.LayoutParams params = alertDialog.getWindow()
                .getAttributes();
        // The width is the screen width minus 60dp converted by Util.dip2px. For example, if that
        // conversion gives 180 px on a 1080 px screen, the dialog is 900 px wide.
        params.width = screenWidth - Util.dip2px(context, 60);
        alertDialog.getWindow().setAttributes(params);
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_project_add_person);
        TextView tv_tiltle = (TextView) window.findViewById(R.id.tv_tiltle);
        // These locals shadow the activity fields of the same names and refer to views inside the
        // dialog layout.
        CircleImageView civ = (CircleImageView) window.findViewById(R.id.civ);
        TextView tv_name = (TextView) window.findViewById(R.id.tv_name);
        TextView tv_add = (TextView) window.findViewById(R.id.tv_add);
        TextView tv_close = (TextView) window.findViewById(R.id.tv_close);
        // A colon is appended to the title text that comes from the layout.
        tv_tiltle.setText(tv_tiltle.getText() + ":");
        // currentUser is non-null here because the row that opens this dialog is only visible
        // after a user was found.
        tv_name.setText(currentUser.name);
        bitmapUtils.display(civ, currentUser.user_pic);
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation dialog closes before the invite starts, so only the progress
                // dialog remains on screen.
                alertDialog.dismiss();
                addPerson();
            }
        });
        tv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends a JSON body like {"users":["<user_id>"],"project_group_id":"<id>"}, where the list
     * always holds exactly the one searched user.
     */
    private void addPerson() {
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        Map<String, Object> hasMap = new HashMap<String, Object>();
        List<String> users = new ArrayList<>();
        users.add(currentUser.user_id);
        String project_group_id = SpUtils.getInstance(context).getString(
                "project_group_id", "");
        hasMap.put("users", users);
        hasMap.put("project_group_id",
                project_group_id);
        Util.printMap(hasMap);
        Gson gson = new Gson();
        try {
            // Java guarantees UTF-8 support, so the catch branch is not expected to run.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {

            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.inviteProjectUsers,
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ToastUtils.shortgmsg(context,
                                context.getString(R.string.net_error));
                        // On network failure the activity stays open, so the user can confirm the
                        // invite again from the result row.
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The progress dialog is dismissed before the reply is parsed, so it
                        // closes whether or not parsing succeeds.
                        dialog.dismiss();
                        loadSuccess();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
						/* 打印返回内容 */
                            UtilLog.e("tag", msg);
                            // Here errcode is compared as text, so the invite counts as a success
                            // only when it reads exactly "200".
                            if (errcode.equals("200")) {
                                ToastUtils.shortgmsg(context, getString(R.string.add_a_success));
                                // RESULT_OK tells the starting activity that a member was added
                                // before this screen closes.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.shortErrorMsg(context, errcode);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.shortgmsg(context,
                                    context.getString(R.string.net_error));
                        }
                    }
                });
    }

    @SuppressWarnings("serial")
    class User implements Serializable {
        public String name;
        public String user_pic;
        public String user_id;
    }
}
