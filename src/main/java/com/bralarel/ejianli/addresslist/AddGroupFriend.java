/*
 * Shows the user's friends with check boxes and either invites the checked ones into a group or
 * removes them from it, depending on the mode passed in. initData reads the group id and mode from
 * the intent, shows the matching action view and fetches the friend list; friends and the adapter
 * are set only when that response succeeds, and onClick does nothing until then. The chosen action
 * sends group_id and the checked user ids as a JSON body, then toasts and closes the screen on
 * errcode 200.
 */
package com.bralarel.ejianli.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.AddgroupfriendcheckAdapter;
import com.bralarel.ejianli.bean.AddressListInfo;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.Util;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupFriend extends Activity implements View.OnClickListener{
	/**
	 * result keeps the raw friend-list response; token is read in initData and reused as the
	 * Authorization header by both later requests.
	 */
	private String result, token,addOrdelete;
	@ViewInject(R.id.tv_add_group_friend)
	private TextView tv_add_group_friend;
	@ViewInject(R.id.lv_addpeople_group)
	private ListView lv_addpeople_group;
	@ViewInject(R.id.tv_delete_group_friend)
	private TextView tv_delete_group_friend;
	private AddressListInfo addresslistinfo;
	private AddgroupfriendcheckAdapter addressListAdapter;
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
	/**
	 * User ids in the same order as friends, built together with the adapter.
	 */
	private int[] friendids;
	private int groupid;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_group_friend);
		ViewUtils.inject(this, this);
		initData();
		initClick();
	}
	
	private void initClick() {
		tv_add_group_friend.setOnClickListener(this);
		tv_delete_group_friend.setOnClickListener(this);
	}
	
	private void initData() {
		// A missing group id defaults to 0; the mode must be "add" or "delete" to reveal an action
		// view, and any other value leaves both as the layout declares them.
		groupid = getIntent().getIntExtra("groupid", 0);
		addOrdelete = getIntent().getStringExtra("addOrdelete");
		if (addOrdelete.equals("add"))
		{
			tv_add_group_friend.setVisibility(View.VISIBLE);
		}else if(addOrdelete.equals("delete"))
		{
			tv_delete_group_friend.setVisibility(View.VISIBLE);
		}
		String url = ConstantUtils.getfriends_url;
		// The token comes from shared preferences and is null if none was stored; it is sent as
		// Authorization alongside the headers Util adds.
		token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(this, params);
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						Log.i("addresslist", s.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.i("addresslist", response.result.toString());
						result = response.result;
						JSONObject json;
						try {
							json = new JSONObject(response.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							// Only errcode "200" builds the list; other codes and parse errors
							// leave friends null, so the action views do nothing.
							if (errcode.equals("200")) {
								addresslistinfo = JsonUtils.ToGson(
										response.result, AddressListInfo.class);
								friends = addresslistinfo.getMsg().getFriends();
								friendids = new int[friends.size()];
								for (int i = 0; i < friends.size(); i++)
								{
									friendids[i] = friends.get(i).getUser_id();
								}
								addressListAdapter = new AddgroupfriendcheckAdapter(friendids ,AddGroupFriend.this,
										friends);
								lv_addpeople_group.setAdapter(addressListAdapter);
								
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}

	@Override
	public void onClick(View v) {
		// Ignores clicks made before the friend list has loaded.
		if (friends == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_add_group_friend:
			JSONObject jsonobject = new JSONObject();
			JSONArray jsonarray = new JSONArray();
			List<Integer> list=new ArrayList<Integer>();
			// Collects the ids of friends whose isChecked flag the adapter set, e.g. checked users
			// 3 and 7 give [3, 7]; the JSONObject built after it is only logged, not sent.
			for (int i = 0; i <friends.size(); i++)
			{
				if (friends.get(i).getisChecked())
				{
					list.add(friends.get(i).getUser_id());
				}
			}
			try {
				jsonobject.put("group_id", groupid);
				jsonobject.put("users", list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("checked", jsonobject.toString());		
			addfriend(list);
			break;
		case R.id.tv_delete_group_friend:
			jsonobject = new JSONObject();
			jsonarray = new JSONArray();
			list=new ArrayList<Integer>();
			for (int i = 0; i <friends.size(); i++)
			{
				if (friends.get(i).getisChecked())
				{
					list.add(friends.get(i).getUser_id());
				}
			}
			try {
				jsonobject.put("group_id", groupid);
				jsonobject.put("users", list);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.i("checked", jsonobject.toString());		
			deletefriend(list);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Removes the listed users from the group with a PUT to kitoutgroup; the body is the
	 * Jackson-serialised map, e.g. group 12 with users [3, 7] gives {"group_id":12,"users":[3,7]},
	 * though HashMap may put the keys in either order.
	 */
	private void deletefriend(List<Integer> list) {
		String url = ConstantUtils.kitoutgroup;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("Authorization", token);
		Map<String ,Object> map = new HashMap<String ,Object>();
		map.put("group_id", groupid);
		map.put("users", list);
		ObjectMapper mapper = new ObjectMapper();
		try {
			String jsonText = mapper.writeValueAsString(map);
			// The JSON is sent as a UTF-8 string entity with JSON Accept and Content-Type headers;
			// a serialisation exception is only printed, and the request still goes out.
			params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type",
					"application/json");
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						// Network failures are only logged, and the screen stays open with no
						// message to the user.
						Log.i("Fdeletegroup", e.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.i("deletegroup", response.result);
						JSONObject jsonobject;

						try {
							jsonobject = new JSONObject(response.result);
							String errcode = jsonobject.getString("errcode");
							String msg = jsonobject.getString("msg");
							// Success toasts and closes the screen; any other errcode shows the
							// server's msg and keeps the screen open for another try.
							if(errcode.equals("200")){

								Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
								finish();
                                
							}else{
								Toast.makeText(getApplicationContext(), msg.toString(), Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
		
	}
	/**
	 * Invites the listed users with a POST to inviteUsersJoinGroup, using the same body and
	 * headers as deletefriend.
	 */
	private void addfriend(List<Integer> list) {
		String url = ConstantUtils.inviteUsersJoinGroup;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams("UTF-8");
		params.addHeader("Authorization", token);
		Map<String ,Object> map = new HashMap<String ,Object>();
		map.put("group_id", groupid);
		map.put("users", list);
		Gson gson = new Gson();
		ObjectMapper mapper = new ObjectMapper();
		try {
			String jsonText = mapper.writeValueAsString(map);
			params.setBodyEntity(new StringEntity(jsonText.toString(), "UTF-8"));
			params.setHeader("Accept", "application/json");
			params.setHeader("Content-Type",
					"application/json");
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						Log.i("Faddgroup", e.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						Log.i("addgroup", response.result);
						JSONObject jsonobject;

						try {
							jsonobject = new JSONObject(response.result);
							String errcode = jsonobject.getString("errcode");
							String msg = jsonobject.getString("msg");
							// On success a sent-invitation toast is shown and the screen finishes;
							// otherwise the failure toast appends the server's msg.
							if(errcode.equals("200")){

								Toast.makeText(getApplicationContext(), "已发送邀请", Toast.LENGTH_SHORT).show();
								finish();
                                
							}else{
								Toast.makeText(getApplicationContext(), "邀请失败"+msg.toString(), Toast.LENGTH_SHORT).show();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});
		
	}
	
}
