/*
 * Lets the user pick friends and name a new group chat, then creates that group on the server.
 * onCreate injects the views, reads the stored token and starts a GET for the friend list. When
 * that returns errcode "200", the friends are parsed and handed, with an array of their user ids,
 * to a checkable list adapter. Tapping the add view collects the ids of entries whose check flag
 * is set and passes them to initgroupchat. initgroupchat POSTs the trimmed group name and those
 * ids as JSON and closes the screen on success. The friends field is shared state: it stays null
 * until the first fetch succeeds, and until then the add tap does nothing.
 */
package com.bralarel.ejianli.addresslist;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

/**
 * 类描述：发起群聊
 */
public class InitiateGroupChat extends Activity implements View.OnClickListener{
	/**
	 * These views are bound by ViewUtils.inject in onCreate, so they are null before that call.
	 */
	@ViewInject(R.id.tv_add_group_chat)
	private TextView tv_add_group_chat;  //添加群聊
	@ViewInject(R.id.tv_cancle_group_chat)
	private TextView tv_cancle_group_chat; //取消发起群聊
	@ViewInject(R.id.lv_addpeople_group_chat)
	private ListView lv_addpeople_group_chat;
	@ViewInject(R.id.et_group_name)
	private EditText et_group_name; //群聊名称输出
	HttpUtils httpUtils;
	String name;
	/**
	 * Parallel to friends: friendids[i] is the user id of friends.get(i), filled when the friend
	 * list arrives.
	 */
	private int[] friendids;
	private AddgroupfriendcheckAdapter addressListAdapter;
	/**
	 * Null until the friend-list request succeeds; onClick reads each entry's check flag from
	 * here.
	 */
	private List<AddressListInfo.MsgEntity.FriendsEntity> friends;
	private AddressListInfo addresslistinfo;
	private int groupid ;
	/**
	 * result keeps the raw friend-list response body; token is read from SpUtils in initData and
	 * sent as the Authorization header when the group is created.
	 */
	private String result, addOrdelete, token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_initiate_group_chat);
		// Injection has to come before initData and initClick, because both dereference the
		// injected views.
		ViewUtils.inject(this,this);
		initData();
		initClick();
	}
	
	private void initData() {
		token = SpUtils.getInstance(getApplicationContext()).get("token", null);
		// At startup the field is normally empty; initgroupchat reads it again at send time, so
		// this value is overwritten.
		if(et_group_name.getText() != null){
			 name = et_group_name.getText().toString().trim();
		}
		getfriendlist();
	}
	
	private void getfriendlist()
	{
		String url = ConstantUtils.getfriends_url;
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Headers come from Util.putRequestParamsHeader, whereas initgroupchat sets Authorization
		// from the cached token itself.
		Util.putRequestParamsHeader(this, params);
		 httpUtils.send(HttpRequest.HttpMethod.GET,
				 url,
				 params, new RequestCallBack<String>() {
             @Override
             public void onFailure(HttpException error, String msg) {
                 // Failure is only logged, so the list stays empty and friends stays null.
                 Log.i("addresslist", msg.toString());
             }
             @Override
             public void onSuccess(ResponseInfo<String> response) {
            	 Log.i("addresslist", response.result.toString());
            	 result = response.result;
                 try {
					JSONObject json = new JSONObject(response.result);
					// getString throws JSONException if errcode or msg is missing; the catch below
					// only prints it, leaving the list unset.
					String errCode = json.getString("errcode");
					String msg = json.getString("msg");
					if (errCode.equals("200")) {
						addresslistinfo = JsonUtils.ToGson(result, AddressListInfo.class);
						friends = addresslistinfo.getMsg().getFriends();
						// Example: friends with ids 5, 8 and 12 give friendids {5, 8, 12}, in the
						// same order as friends.
						friendids = new int[friends.size()];
						for(int i = 0;i< friends.size();i++ ){
							friendids[i] = friends.get(i).getUser_id();
						}
						addressListAdapter =new AddgroupfriendcheckAdapter(friendids,
								InitiateGroupChat.this, friends);
	                    lv_addpeople_group_chat.setAdapter(addressListAdapter);
					 	
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}          	
             }
		 });
	}
	

	private void initClick() {
		tv_add_group_chat.setOnClickListener(this);
		tv_cancle_group_chat.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_add_group_chat:
			// friends is null until the friend list has loaded, so taps made before then are
			// ignored.
			if(et_group_name.getText() != null && friends != null){
				JSONObject jsonobject = new JSONObject();
				JSONArray array = new JSONArray();
				List<Integer> list = new ArrayList<Integer>();
				// Example: among friends 5, 8 and 12, if only the first and last are checked, list
				// becomes [5, 12]; with nothing checked, an empty list is still sent.
				for(int i=0;i<friends.size();i++){
					if(friends.get(i).getisChecked()){
						list.add(friends.get(i).getUser_id());
					}
				}
				try {
					// This object only feeds the log line below; initgroupchat builds the actual
					// request body from the same list.
					jsonobject.put("group_id", groupid);
					jsonobject.put("users", list);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("checked", jsonobject.toString());
				//请求网络
				initgroupchat(list);
			}
			break;
		case R.id.tv_cancle_group_chat:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void initgroupchat(List<Integer> list) {
		String url = ConstantUtils.initgroupchat;
		// Reading the text at tap time picks up what the user typed after the screen opened; trim
		// drops surrounding spaces.
		if(et_group_name.getText() != null){
			 name = et_group_name.getText().toString().trim();
		}
		httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		 params.addHeader("Authorization", token);
		 // Jackson serialises this map to a body such as {"group_name":"Team","users":[5,12]};
		 // HashMap does not fix the key order.
		 Map<String,Object> map = new HashMap<String,Object>();
		 map.put("group_name",name);
		 map.put("users", list);
		 Gson gson=new Gson();
		 ObjectMapper mapper=new ObjectMapper();  
		try {
		   String jsonText=mapper.writeValueAsString(map); 
			params.setBodyEntity(new StringEntity (jsonText.toString(),"UTF-8"));
			params.setHeader("Accept","application/json");
		    params.setHeader("Content-Type", "application/json"); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		 httpUtils.send(HttpRequest.HttpMethod.POST,
				 url,
				 params, new RequestCallBack<String>() {
             @Override
             public void onFailure(HttpException error, String msg) {
                 Log.i("initgroupchat", msg.toString());
             }
             @Override
             public void onSuccess(ResponseInfo<String> response) {
            	 Log.i("initgroupchat", response.result);
                 try {
					JSONObject json = new JSONObject(response.result);
					String errCode = json.getString("errcode");
					String msg = json.getString("msg");
					// Success toasts and finishes the activity; any other errcode shows the
					// server's msg and keeps the screen open so the user can try again.
					if (errCode.equals("200")) {
						Toast.makeText(getApplicationContext(), "创建成功", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}  
             }
		 });
		
	}

}
