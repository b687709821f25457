/*
 * Loads the members of a project group from the server, lists them with checkboxes and passes the
 * checked ones to ShareDetail. getData reads the shared item's fields from the intent and sends an
 * authorised GET. On errcode "200" it flattens every unit's users into one unchecked list, which
 * both the adapter and onClick read. The next button collects the user ids whose isChecked is true
 * and forwards them together with the item fields. A network or parse failure switches the screen
 * to the reload state, and onReloadClick calls getData again.
 */
package com.bralarel.ejianli.base.project.historydata;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.AddgroupfriendcheckAdapter;
import com.bralarel.ejianli.adapter.SharePeopleAdapter;
import com.bralarel.ejianli.bean.AddressListInfo;
import com.bralarel.ejianli.bean.UserOfProject;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePeople extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.iv_title_project)
    private ImageView iv_title_project;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.iv_back_main)
    private ImageView iv_back_main;
    @ViewInject(R.id.lv_addresslist)
    private ListView lv_addresslist;
    private String token;
    private SharePeopleAdapter sharepeopleadapter;
    /**
     * User ids in the same order as users, handed to the adapter alongside that list.
     */
    private int friendids[];
    private AddressListInfo addresslistinfo;
    private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
    private String result;
    private List<UserOfProject.MsgEntity.UnitsEntity> units;
    private UserOfProject userOfProject;
    /**
     * One list shared by the adapter and onClick, so the checked flags that onClick reads are
     * those on these objects.
     */
    private List<UserOfProject.MsgEntity.UnitsEntity.UsersEntity> users = new ArrayList<UserOfProject.MsgEntity.UnitsEntity.UsersEntity>();
    private AddgroupfriendcheckAdapter addressListAdapter;
    private String car_id;
    private String car_type;
    private String car_title;
    private String car_group_id;
    private String car_navBarTitle;
    private HttpUtils httpUtils;
    private String car_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_share_people, R.id.ll_project_title, R.id.lv_addresslist);
        ViewUtils.inject(this, this);
        initClick();
        getData();
    }

    private void initClick() {
        tv_next.setOnClickListener(this);
    }

    private void getData() {
        // Puts the screen into its loading state before the request; loadSuccess or loadNonet in
        // the callback ends that state.
        loadStart();
        Intent intent = getIntent();
        car_id = intent.getStringExtra("car_id");
        car_type = intent.getStringExtra("car_type");
        car_title = intent.getStringExtra("car_title");
        car_group_id = intent.getStringExtra("car_group_id");
        car_navBarTitle = intent.getStringExtra("car_navBarTitle");
        car_content = intent.getStringExtra("car_content");
        // The stored token goes in the Authorization header, and it is null when none was saved.
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        // The group id is appended as a path segment, so group "15" requests the base address
        // followed by "/15".
        String url = ConstantUtils.getUsersOfProjectGroup + "/" + car_group_id;

        httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("sharepeople", s.toString());
                loadNonet();
                ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("sharepeople", responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString throws when errcode or msg is missing, and the catch turns that
                    // into the reload state.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Runs only after errcode and msg parse; a reply missing either field is handled
                    // in the catch below.
                    loadSuccess();
                    // The code is compared as a string; any other value shows the server's msg as
                    // a toast and switches to the reload state.
                    if (errcode.equals("200")) {
                        userOfProject = JsonUtils.ToGson(responseInfo.result, UserOfProject.class);
                        units = userOfProject.getMsg().getUnits();
                        // Users of all units are joined in order: units of 2 and 3 users give a
                        // list of 5, starting with the first unit's first user.
                        for (int i = 0; i < units.size(); i++) {
                            UserOfProject.MsgEntity.UnitsEntity unit = units.get(i);
                            for (int j = 0; j < unit.getUsers().size(); j++) {
                                // Copies only name, title, id and picture into a new object and
                                // starts it unchecked, so the checked state lives only in this
                                // list.
                                UserOfProject.MsgEntity.UnitsEntity.UsersEntity user = new UserOfProject.MsgEntity.UnitsEntity.UsersEntity();
                                user.setName(unit.getUsers().get(j).getName());
                                user.setTitle(unit.getUsers().get(j).getTitle());
                                user.setUser_id(unit.getUsers().get(j).getUser_id());
                                user.setUser_pic(unit.getUsers().get(j).getUser_pic());
                                user.setIsChecked(false);
                                users.add(user);
                            }
                        }
                        // Sized after the loops so that each slot holds the id of the user at the
                        // same index.
                        friendids = new int[users.size()];
                        for (int i = 0; i < users.size(); i++) {
                            friendids[i] = users.get(i).getUser_id();
                        }
                        sharepeopleadapter = new SharePeopleAdapter(SharePeople.this, friendids, users);
                        lv_addresslist.setAdapter(sharepeopleadapter);
                    } else {
                        loadNonet();
                        ToastUtils.shortgmsg(context, msg);

                    }
                } catch (JSONException e) {
                    // A parse failure is logged and the screen shows the reload state.
                    e.printStackTrace();
                    loadNonet();
                }
            }
        });

    }


    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back_main:
                // Closes every activity registered with ActivityCollector, including ShareDetail
                // when it is open.
                ActivityCollector.finishAll();
                break;
            case R.id.tv_next:
                // With nobody checked the list is empty, which ShareDetail accepts and then sends
                // nothing.
                List<Integer> list = new ArrayList<Integer>();
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getIsChecked()) {
                        list.add(users.get(i).getUser_id());


                    }
                }
                Intent intent = new Intent(SharePeople.this, ShareDetail.class);
                // The cast holds because list was created as an ArrayList.
                intent.putIntegerArrayListExtra("list", (ArrayList<Integer>) list);
                // car_group_id is not forwarded; ShareDetail reads its group id from stored
                // preferences instead.
                intent.putExtra("car_title",car_title);
                intent.putExtra("car_id",car_id);
                intent.putExtra("car_type",car_type);
                intent.putExtra("car_content",car_content);
                intent.putExtra("car_navBarTitle",car_navBarTitle);
                Log.i("sharecontent1",car_content);
                startActivity(intent);
                break;
        }
    }
}
