/*
 * Lets the user pick a member of the current project and, after a confirm dialog, transfers the
 * project admin role to that member. getDatas loads members from getProjectUsers into users and a
 * list adapter. A row tap opens the dialog, and its confirm listener calls handOver with the
 * tapped user. handOver sends the project id and the chosen user id by PUT, then returns RESULT_OK
 * and closes on success.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移交工程：管理员从工程成员中选一人，把管理员身份移交给他
 */
public class ProjectHandOverActivity extends BaseActivity {

    private ListView lv;
    /**
     * Members from the last load; list positions index directly into this list.
     */
    private List<RequestResult.User> users;
    private BitmapUtils bitmapUtils;
    private String project_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_project_hand_over);
        lv = (ListView) findViewById(R.id.lv_hand_over);
        setBaseTitle(getString(R.string.hand_over_project));
        project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.people);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Captured as final so the dialog callback hands over the row that was tapped, not
                // a later one.
                final RequestResult.User user = users.get(position);
                // The prompt is the hand-over text followed by the member's name and a question
                // mark.
                Util.showDialog(context, getString(R.string.hand_over_project_to) + user.name + "?",
                        getString(R.string.cancel), getString(R.string.ok), null,
                        new DialogButtonOnClickListener() {
                            @Override
                            public void onClick(View v) {
                                handOver(user);
                            }
                        });
            }
        });
        getDatas();
    }

    private void getDatas() {
        loadStart();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("project_group_id", project_group_id);
        HttpUtils http = new HttpUtils();
        // Cache expiry 0 so each load reflects the current member list.
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getProjectUsers, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        // 普通成员才能接手，管理员自己不在 users 里
                        users = JsonUtils.ToGson(msg, RequestResult.class).users;
                        // A null or empty member list shows the no-data view instead of an
                        // adapter.
                        if (users != null && users.size() > 0) {
                            lv.setAdapter(new UserAdapter(context, users));
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getDatas();
    }

    /**
     * PUT transferProjectAdmin {"project_group_id":...,"user_id":...}；成功后 RESULT_OK 返回
     */
    private void handOver(RequestResult.User user) {
        // The progress dialog is dismissed first in both callbacks, so it never outlives the
        // request.
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        Map<String, Object> hasMap = new HashMap<String, Object>();
        hasMap.put("project_group_id", project_group_id);
        // user_id is sent as the string it was parsed as, giving a body such as
        // {"project_group_id":"...","user_id":"8"}.
        hasMap.put("user_id", user.user_id);
        try {
            params.setBodyEntity(new StringEntity(new Gson().toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new HttpUtils().send(HttpRequest.HttpMethod.PUT, ConstantUtils.transferProjectAdmin, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            if ("200".equals(errcode)) {
                                ToastUtils.shortgmsg(context, getString(R.string.hand_over_success));
                                // RESULT_OK lets the caller react to the new admin once this
                                // screen closes.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                ToastUtils.shortErrorMsg(context, errcode);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reuses the select-person row layout; the tick icon is hidden only when a row is first
     * inflated, and recycled rows keep it hidden.
     */
    class UserAdapter extends BaseListAdapter<RequestResult.User> {

        public UserAdapter(Context context, List<RequestResult.User> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_select_person, null);
                convertView.findViewById(R.id.iv_select).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(list.get(position).name);
            // Name and photo are set on every call, so a recycled row never keeps another member's
            // data.
            bitmapUtils.display((CircleImageView) convertView.findViewById(R.id.civ), list.get(position).user_pic);
            return convertView;
        }
    }

    /**
     * getProjectUsers 的 msg：{"admin":{...},"users":[...]}
     */
    class RequestResult implements Serializable {
        public List<User> users;

        class User implements Serializable {
            public String name;
            public String user_id;
            public String user_pic;
        }
    }
}
