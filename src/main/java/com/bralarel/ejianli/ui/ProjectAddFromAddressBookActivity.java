/*
 * Loads the friends list for the current project, lets the user tick any number of friends, and
 * posts the ticked ids as a project invitation. getDatas stores the list in friends and hands that
 * same list to the adapter. Row taps flip each friend's checked flag in place, and the Done button
 * collects the checked ids and calls addPersons. On success the screen returns RESULT_OK and
 * closes. Both requests use the project id read from the project_group_id preference.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.AddressListInfo;
import com.bralarel.ejianli.bean.AddressListInfo.MsgEntity.FriendsEntity;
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

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 从通讯录添加工程人员：列出还不在当前工程里的好友，勾选后邀请进工程
 */
public class ProjectAddFromAddressBookActivity extends BaseActivity {

    private ListView lv;
    /**
     * Friends from the last successful load; the adapter shows this same list, so flipping a flag
     * here changes that row.
     */
    private List<FriendsEntity> friends;
    private FriendAdapter adapter;
    private BitmapUtils bitmapUtils;
    private String project_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_project_add_from_address_book);
        lv = (ListView) findViewById(R.id.lv_address_book_friends);
        setBaseTitle(getString(R.string.from_address_book));
        setRight1Text(getString(R.string.done));
        // Read once in onCreate; an empty string is sent if no project is stored.
        project_group_id = SpUtils.getInstance(context).getString("project_group_id", "");
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.people);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checked state lives on the entity, and notifyDataSetChanged redraws the tick
                // icon from it.
                FriendsEntity friend = friends.get(position);
                friend.setisChecked(!friend.getisChecked());
                adapter.notifyDataSetChanged();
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
        // Cache expiry 0 so a reload always fetches the current friends list.
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getFriendsOnPg, params, new RequestCallBack<String>() {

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
                    // msg is read only so that a response without it throws JSONException and
                    // falls into the error view.
                    json.getString("msg");
                    if ("200".equals(errcode)) {
                        // The whole response, not just msg, is parsed into AddressListInfo, and
                        // getMsg().getFriends() extracts the list.
                        friends = JsonUtils.ToGson(responseInfo.result, AddressListInfo.class).getMsg().getFriends();
                        // A null or empty friend list shows the no-data view and no adapter is
                        // set.
                        if (friends != null && friends.size() > 0) {
                            adapter = new FriendAdapter(context, friends);
                            lv.setAdapter(adapter);
                        } else {
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getDatas();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Ids are collected as strings, e.g. checked users 12 and 15 give ["12","15"].
        List<String> users = new ArrayList<String>();
        if (friends != null) {
            for (FriendsEntity friend : friends) {
                if (friend.getisChecked()) {
                    users.add(friend.getUser_id() + "");
                }
            }
        }
        // Nothing is sent when no friend is ticked, including when the list never loaded.
        if (users.size() == 0) {
            ToastUtils.shortgmsg(context, getString(R.string.please_select_people));
        } else {
            addPersons(users);
        }
    }

    /**
     * 与 ProjectAddPersonnelActivity 相同的邀请请求：{"users":[user_id...],"project_group_id":...}
     */
    private void addPersons(List<String> users) {
        // The progress dialog is dismissed first in both callbacks, so it closes on a network
        // failure and on any response.
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // The body is JSON such as {"users":["12","15"],"project_group_id":"..."}.
        Map<String, Object> hasMap = new HashMap<String, Object>();
        hasMap.put("users", users);
        hasMap.put("project_group_id", project_group_id);
        try {
            params.setBodyEntity(new StringEntity(new Gson().toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new HttpUtils().send(HttpRequest.HttpMethod.POST, ConstantUtils.inviteProjectUsers, params,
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
                                ToastUtils.shortgmsg(context, getString(R.string.add_a_success));
                                // RESULT_OK tells the caller that members were added before this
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
     * Rows reuse convertView, and every row sets its name, tick and photo again so a recycled view
     * shows only its own friend.
     */
    class FriendAdapter extends BaseListAdapter<FriendsEntity> {

        public FriendAdapter(Context context, List<FriendsEntity> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_select_person, null);
            }
            FriendsEntity friend = list.get(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(friend.getName());
            ((ImageView) convertView.findViewById(R.id.iv_select)).setImageResource(
                    friend.getisChecked() ? R.drawable.select : R.drawable.no_select);
            // BitmapUtils shows the people drawable while the photo loads and if it fails, as
            // configured in onCreate.
            bitmapUtils.display((CircleImageView) convertView.findViewById(R.id.civ), friend.getUser_pic());
            return convertView;
        }
    }
}
