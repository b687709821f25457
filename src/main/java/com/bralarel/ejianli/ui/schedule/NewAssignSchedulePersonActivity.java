/*
 * Lets the user pick one person from the assignable users the server returns for the current
 * project group and file. onCreate reads the project group from shared preferences and the mode
 * and file id from the launching intent. getData then fetches the users, flattens their per-unit
 * groups into the single assignUsers list and hands that list to MyAdapter. In single mode,
 * tapping a row puts the person's id and name into the launching intent and finishes with
 * RESULT_OK. The other mode instead adds a finish action to the title bar.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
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

public class NewAssignSchedulePersonActivity extends BaseActivity {

    private ListView lv_base_listview;
    private String project_group_id;
    private String token;
    private MyAdapter elvAdapter;
    /**
     * Single-choice mode by default; fetchIntent overwrites it from the "isSingle" extra, which
     * also defaults to true when absent.
     */
    private boolean isSingle=true;
    private String file_id;

    /**
     * Flat list of every person across all units, read by position in the adapter; each successful
     * load in getData replaces it with a fresh list.
     */
    private List<GetAssignUserBean.AssignUser> assignUsers = new ArrayList<>();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_listview);
        setBaseTitle(getString(R.string.select_people));
        // fetchIntent has to run first, because initDatas reads isSingle and getData sends
        // project_group_id and file_id.
        fetchIntent();
        bindViews();
        initDatas();
        getData();
    }

    private void initDatas() {

        // Only multi-select needs an explicit finish action, since single mode closes as soon as a
        // row is tapped.
        if(!isSingle){
            setRight1Text(getString(R.string.finish));
        }

    }

    /**
     * 完成
     */
    @Override
    public void onRight1Click() {
        super.onRight1Click();
    }


    /**
     * 重新加载
     */
    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Fetches again with the same project group and file id that fetchIntent stored.
        getData();
    }

    /**
     * 获取可供选择的任务负责人列表数据
     */
    private void getData() {
        String url = ConstantUtils.getSmAssignUser;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context,params);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("file_id", file_id);
        loadStart();

        // An expiry of zero keeps xUtils from answering this GET from its response cache, so a
        // reload sees the current list.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.i("addSmTaskOfNode", responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Both keys must be present, because getString throws JSONException otherwise,
                    // which lands in the catch below; msg is itself a JSON string that is parsed
                    // again into GetAssignUserBean.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");

                    if (errcode.equals("200")) {
                        GetAssignUserBean getAssignUser = JsonUtils.ToGson(msg, GetAssignUserBean.class);
                        // The people come grouped by unit, as the other pickers read them; this list shows them in a row
                        assignUsers = new ArrayList<>();
                        // A null unit list or a null users list is skipped; for example, units
                        // holding 2 and 3 people give five rows, in that order.
                        for (int i = 0; getAssignUser.assignUsers != null && i < getAssignUser.assignUsers.size(); i++) {
                            if (getAssignUser.assignUsers.get(i).users != null) assignUsers.addAll(getAssignUser.assignUsers.get(i).users);
                        }
                        // The adapter is attached only when someone was found; an empty result
                        // switches to the no-data state instead.
                        if (assignUsers.size() > 0) {
                            elvAdapter = new MyAdapter();
                            lv_base_listview.setAdapter(elvAdapter);
                        }else {
                            loadNoData();
                        }
                    } else {
                        // A server error code is shown as a toast, and the page falls back to the
                        // no-data state rather than the network-error one.
                        ToastUtils.shortErrorMsg(context,errcode);
                        loadNoData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                    ToastUtils.shortgmsg(context,getString(R.string.net_error));
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context,getString(R.string.net_error));
            }
        });

    }



    private void bindViews() {
        lv_base_listview=(ListView) findViewById(R.id.lv_base_listview);


    }

    private void fetchIntent() {
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        token = SpUtils.getInstance(context).get("token", null);
        Intent intent=getIntent();
        // A missing extra means single-choice mode; a missing file_id leaves that query parameter
        // null.
        isSingle=intent.getBooleanExtra("isSingle",true);
        file_id=intent.getStringExtra("file_id");
    }

    /**
     * Mirrors the JSON inside msg: units, each holding its users, of which only id, name and
     * picture are read here.
     */
    class GetAssignUserBean implements Serializable {
        public List<Unit> assignUsers;

        public class Unit implements Serializable {
            public List<AssignUser> users;
        }

        public class AssignUser  implements Serializable{
            public String user_id;
            public String user_name;
            public String user_pic;
        }
    }


    static class ViewHolder {
        public CircleImageView civ_user_pic;
        public TextView tv_user_name;
        public LinearLayout ll_child;
    }
    /**
     * Binds one row per entry of the flat assignUsers list, in the order getData built it.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return assignUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return assignUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Views are recycled through the tag holder, so every shown field is rebound below for
            // the current position.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.new_item_schedule_person, null);
                holder.civ_user_pic = (CircleImageView) convertView.findViewById(R.id.civ_user_pic);
                holder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
                holder.ll_child = (LinearLayout) convertView.findViewById(R.id.ll_child);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_user_name.setText(assignUsers.get(position).user_name);
            // A new BitmapUtils is made on each bind; the default avatar shows while the picture
            // loads and when it fails to load.
            BitmapUtils bitmapUtils = new BitmapUtils(context);
            bitmapUtils.configDefaultLoadingImage(R.drawable.employee_avatar1);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.employee_avatar1);
            bitmapUtils.display(holder.civ_user_pic, assignUsers.get(position).user_pic);

            // The listener is set again on each bind so the captured position matches the recycled
            // row's current person.
            holder.ll_child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only single mode answers a tap: it writes leader and leader_name into the
                    // launching intent and returns it with RESULT_OK.
                    if (isSingle) {
                        Intent intent = getIntent();
                        intent.putExtra("leader", assignUsers.get(position).user_id);
                        intent.putExtra("leader_name",assignUsers.get(position).user_name);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });

            return convertView;

        }
    }

}
