/*
 * Customizes the library chat fragment: it reads its arguments and then sets up the title bar. In
 * group chats it shows the group name, fetching it from the server when none was passed in. The
 * right title-bar button opens the person or group detail screen, depending on the chat type. The
 * listener methods it implements return false or null, or do nothing.
 */
package com.bralarel.ejianli.addresslist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralarel.R;
import com.bralarel.ejianli.bean.GroupDetailInfo;
import com.bralarel.ejianli.ui.PersonDetailActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.Util;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * you can replace or do not replace EaseChatFragment, it is all based your
 * business.
 */
public class ChatFragment extends EaseChatFragment implements
		EaseChatFragment.EaseChatFragmentListener {
	private Bundle myFragmentArgs;
	private String user_id;
	private String token;
	private String group_name;
	private String group_id;
	private String em_group_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Arguments are read before the base class's own setup runs, so the fields are filled
		// before anything that setup triggers.
		fetchIntent();
		super.onActivityCreated(savedInstanceState);
	}

	private void fetchIntent() {
		myFragmentArgs = getArguments();
		// "user_id" holds the peer id. group_name and group_id are null unless the host supplied
		// them, which ChatActivity2 does only for group chats.
		user_id = myFragmentArgs.getString("user_id");
		group_name = myFragmentArgs.getString("group_name");
		group_id = myFragmentArgs.getString("group_id");
		token = SpUtils.getInstance(getActivity()).get("token", null);
	}

	@Override
	protected void setUpView() {
		// chatType and titleBar come from the base class and are used after its setup; initData
		// runs before the click handler is attached.
		super.setUpView();
		initData();
		titleBar.setRightLayoutClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Single chats open the peer's profile by user_id; any other type opens
				// GroupDetail with the current group_id, which getGroupName may already have
				// replaced.
				if (chatType == EaseConstant.CHATTYPE_SINGLE) {//单聊，则跳到点用户详情。
					Intent intent = new Intent(getActivity(),
							PersonDetailActivity.class);
					intent.putExtra("otherUserId", user_id);
					startActivity(intent);
				} else {//群聊，则跳到群详情里面。
					Intent intent = new Intent(getActivity(), GroupDetail.class);
					intent.putExtra("group_id", group_id);
					startActivity(intent);
				}
			}
		});
		
	}

	private void initData() {
		if (chatType == EaseConstant.CHATTYPE_GROUP){//如果是群聊，则显示群的名字，没有的话就去取名字
			// A null name triggers an asynchronous fetch, so the title stays unset until that
			// request succeeds.
			if (group_name == null){//param不带group_name,那么就去取group_name
				getGroupName();
			}else{
				titleBar.setTitle(group_name);
			}
		}
		titleBar.setRightImageResource(R.drawable.more);

	}
	

	private void getGroupName() {
		// The URL is the group endpoint followed by "/" + group_id + "/1". For group_id "abc" it
		// ends in "/abc/1".
		String url = ConstantUtils.getGroupByEmId + "/" + group_id + "/1";
		RequestParams params = new RequestParams();
		
		Util.putRequestParamsHeader(getContext(), params);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String errcode = json.getString("errcode");
							// 1.判断错误码
							String msg = json.getString("msg");
							// Only errcode "200" updates the view. Other codes, and bodies missing
							// errcode or msg (which throw JSONException), change nothing.
							if (errcode.equals("200")) {
								//解析json串
								GroupDetailInfo groupdetailinfo = JsonUtils
										.ToGson(responseInfo.result, GroupDetailInfo.class);					
								if (groupdetailinfo.getMsg().getGroup().getGroup_name()!= null){
									titleBar.setTitle(groupdetailinfo.getMsg().getGroup().getGroup_name());									
								}
								// group_id is overwritten with the id from the response, so later
								// group-detail clicks use that value rather than the one passed
								// in.
								group_id = groupdetailinfo.getMsg().getGroup().getGroup_id()+"";
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onSetMessageAttributes(EMMessage message) {

	}

	@Override
	public void onEnterToChatDetails() {

	}

	@Override
	public void onAvatarClick(String username) {

	}

	@Override
	public boolean onMessageBubbleClick(EMMessage message) {
		return false;
	}

	@Override
	public void onMessageBubbleLongClick(EMMessage message) {

	}

	@Override
	public boolean onExtendMenuItemClick(int itemId, View view) {
		return false;
	}

	@Override
	public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
		return null;
	}

}
