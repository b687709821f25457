/*
 * Shows the users of the current project group so the user can pick who shares a camera. getData
 * loads the list with an authorised GET and marks users already chosen, which arrive in the
 * "initList" extra. Tapping a row toggles its selection. The title bar's done action returns every
 * selected user under "selectList" with RESULT_OK. BaseActivity's load-state methods switch the
 * screen between loading, content, empty and no-network views.
 */
package com.bralarel.ejianli.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.CameraShareUserResult;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.XListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMonitorUserActivity extends BaseActivity {
    private XListView xlv;

    private MyAdapter adapter;//适配器
    /**
     * Backing data shared by the adapter, the click listener and onRight1Click. getData appends to
     * it, and nothing clears it.
     */
    private List<CameraShareUserResult.User> list = new ArrayList<>();
    /**
     * Read from SpUtils rather than from the intent. When unset it is "", which leaves the request
     * path ending in "/".
     */
    private String project_group_id;
    /**
     * Users chosen on an earlier visit. They are matched against the loaded list by user_id.
     */
    private List<CameraShareUserResult.User> initList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_xlistview);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        getData();
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        project_group_id = SpUtils.getInstance(getApplicationContext()).get("project_group_id", "");
        initList = (List<CameraShareUserResult.User>) bundle.getSerializable("initList");
    }

    private void bindViews() {
        xlv = (XListView) findViewById(R.id.xlv_base);
    }

    private void bindListeners() {
        xlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view's positions run one ahead of list, so position 1 maps to list
                // index 0.
                CameraShareUserResult.User user = list.get(position - 1);
                user.isSelect = !user.isSelect;
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initDatas() {
        setBaseTitle(getString(R.string.select_share_shipin_user));
        // Both pull gestures are off, so data loads only through getData, at start or on reload.
        xlv.setPullLoadEnable(false);
        xlv.setPullRefreshEnable(false);
        setRight1Text(getString(R.string.done));
    }

    /**
     * Collects selected users in list order. With nothing selected, it still returns RESULT_OK
     * with an empty list.
     */
    @Override
    public void onRight1Click() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        List<CameraShareUserResult.User> selectList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (CameraShareUserResult.User user : list) {
                if (user.isSelect) {
                    selectList.add(user);
                }
            }
        }
        bundle.putSerializable("selectList", (Serializable) selectList);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Requests the user list for project_group_id with the headers from
     * Util.putRequestParamsHeader. loadStart shows progress until a callback switches the state.
     */
    private void getData() {
        loadStart();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserListForCamera + "/" + project_group_id, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                UtilLog.e("tag", "返回错误" + s);
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The content state is set before parsing. It is replaced by loadNoData or
                // loadNonet if the payload is empty, rejected or malformed.
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);

                    if (Integer.parseInt(errcode) == 200) {
                        Gson gson = new Gson();
                        // msg holds the payload as a JSON string, which is decoded a second time
                        // into CameraShareUserResult.
                        CameraShareUserResult cameraShareUserResult = JsonUtils.ToGson(msg, CameraShareUserResult.class);
                        if (cameraShareUserResult.users != null && cameraShareUserResult.users.size() > 0) {
                            list.addAll(cameraShareUserResult.users);
                            //初始化选中的
                            if (initList != null && initList.size() > 0) {
                                for (CameraShareUserResult.User initUser : initList) {
                                    for (CameraShareUserResult.User user : list) {
                                        if (user.user_id.equals(initUser.user_id)) {
                                            user.isSelect = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            // A new adapter is created on each success, bound to the same list
                            // instance the listener reads.
                            adapter = new MyAdapter(context, list);
                            xlv.setAdapter(adapter);
                        } else {
                            loadNoData();
                        }
                    } else {
                        // Any errcode other than 200 is toasted and shown as the no-network state,
                        // which offers reload.
                        ToastUtils.shortErrorMsg(context, errcode);
                        loadNonet();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    /**
     * Reload from the error state runs the full request again.
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    /**
     * Binds each user's name and a selected or unselected icon from its isSelect flag.
     */
    class MyAdapter extends BaseListAdapter<CameraShareUserResult.User> {

        public MyAdapter(Context context, List<CameraShareUserResult.User> list) {
            super(context, list);
        }

        class ViewHolder {
            TextView tv_name;
            ImageView iv_select;
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Row views are recycled. The ViewHolder keeps the two child views so findViewById
            // runs only when a row is inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_select, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name_base_item_select);
                viewHolder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select_base_item_select);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final CameraShareUserResult.User user = list.get(position);
            // Both branches set the icon, so a recycled row never keeps the previous user's
            // selection state.
            if(user.isSelect) {
                viewHolder.iv_select.setBackgroundResource(R.drawable.pic_selector_current);
            }else{
                viewHolder.iv_select.setBackgroundResource(R.drawable.pic_selector_normal);
            }
            viewHolder.tv_name.setText(user.name);
            return convertView;
        }
    }
}
