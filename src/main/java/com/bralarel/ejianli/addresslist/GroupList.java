/*
 * Lists the groups the current user belongs to and opens a group chat when one is tapped. onCreate
 * sets the layout and title, attaches the click listener, then GETs getmygroupurl. A "200"
 * response is parsed into mygrouplist and handed to MyGroupListAdapter. The click listener looks
 * up the tapped row by position in mygrouplist's groups, so it depends on a successful load.
 */
package com.bralarel.ejianli.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.GroupListAdapter;
import com.bralarel.ejianli.adapter.MyGroupListAdapter;
import com.bralarel.ejianli.bean.MyGroupList;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.easemob.chat.EMGroup;
import com.easemob.easeui.EaseConstant;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupList extends BaseActivity {


	protected List<EMGroup> grouplist = new ArrayList<EMGroup>();
    private ListView lv_grouplist;
	private MyGroupListAdapter mygrouplistadapter;
	/**
	 * Latest parsed response; null until the first successful load.
	 */
	private MyGroupList mygrouplist;
	private GroupListAdapter grouplistadapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_group_list);
		bindViews();
		initData();
		bindListener();
		getData();
	
		Log.i("","");
	}

	
	private void bindListener() {
		// Sends the group's chat-service id as userId, its name, and its server group id converted
		// to a string. For example, id 7 becomes "7" under the same "group_id" key that
		// GroupDetail reads.
		lv_grouplist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Intent intent = new Intent(GroupList.this, ChatActivity2.class);
				intent.putExtra("chatType", EaseConstant.CHATTYPE_GROUP);
				intent.putExtra("userId", mygrouplist.getMsg().getGroups()
						.get(position).getEm_group_id());
				intent.putExtra("group_name", mygrouplist.getMsg().getGroups()
						.get(position).getGroup_name());
				intent.putExtra("group_id", mygrouplist.getMsg().getGroups()
						.get(position).getGroup_id()+"");
				startActivity(intent);
				
			}
		});
	}


	/**
	 * On failure it toasts a network message and shows the no-network state. A non-200 errcode
	 * shows the code, and a body that cannot be parsed as JSON shows a parse-failure toast.
	 */
	private void getData() {
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.getmygroupurl;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		loadStart();

		httpUtils.send(
				HttpRequest.HttpMethod.GET,
				url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException e, String s) {
						Log.i("grouplist",s.toString());

						ToastUtils.shortgmsg(context, "请求失败,请检查网络");
loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("grouplist",responseInfo.result.toString());

// loadSuccess runs before parsing, so the loading view clears even when the body carries an error
// code.
loadSuccess();
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);// 根据返回的结果生成一级Json对象
							String errcode = json.getString("errcode");// 获取二级Json对象数据
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								// The full body is parsed again by Gson; the JSONObject above only
								// serves to read errcode and msg.
								mygrouplist=JsonUtils.ToGson(responseInfo.result, MyGroupList.class);
                                mygrouplistadapter=new MyGroupListAdapter(GroupList.this, mygrouplist);
                                lv_grouplist.setAdapter(mygrouplistadapter);
							} else {
								ToastUtils.shortErrorMsg(GroupList.this, errcode);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.shortgmsg(context, "数据解析失败");
						}

					}
				});

	}

	private void bindViews(){
		lv_grouplist = (ListView) findViewById(R.id.lv_grouplist);
	}
	private void initData(){
		setBaseTitle(getString(R.string.group_chat));
	}
}
