/*
 * Hosts a one-to-one or group chat screen and customizes how messages are sent and opened.
 * onCreate reads the chat target and the stored user profile first, builds a ChatFragment from
 * those values, and then attaches a listener to that fragment. On send, the listener stamps sender
 * details onto each outgoing message. On a bubble tap, it reads a shared card from the message's
 * car_rtf attribute and opens the matching detail screen, or shows a dialog for one card type. The
 * static activityInstance points at the live activity between onCreate and onDestroy.
 */
package com.bralarel.ejianli.addresslist;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.NewUserInfo;
import com.bralarel.ejianli.bean.ShareMessage;
import com.bralarel.ejianli.ui.triggeredalerts.TriggeredAlertsActivity;
import com.bralarel.ejianli.ui.zhgl.MeetingDetailActivity;
import com.bralarel.ejianli.ui.zhgl.inform.NewInformDetailActivity;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.EaseConstant;
import com.easemob.easeui.ui.EaseBaseActivity;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.chatrow.EaseCustomChatRowProvider;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity2 extends EaseBaseActivity {
	private ChatFragment mychatFragment;
	private String toChatUsername, group_name, group_id, from_name, user_pic;
	private int chatType;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance is alive.
	 */
	public static ChatActivity2 activityInstance;
	private int car_type;
	private ShareMessage sharemessage;
	private NewUserInfo userinfo;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat1);
		// fetchIntent must run before initChatFragment, because the fragment's arguments are
		// copied from the fields it fills; the listener can only be bound once the fragment
		// exists.
		activityInstance = this;
		fetchIntent();
		initChatFragment();
		bindChatListener();
	}

	private void bindChatListener() {
		mychatFragment
				.setChatFragmentListener(new EaseChatFragment.EaseChatFragmentListener() {
					// Runs for each outgoing message. For the one fixed username it attaches a
					// "weichat" object holding a "visitor" record built from the stored profile.
					// For every other peer it attaches the sender's name and avatar read in
					// fetchIntent.
					@Override
					public void onSetMessageAttributes(EMMessage message) {
						if (toChatUsername.equals("dhytkefu")) {
							// The profile JSON is read and parsed again here rather than reusing
							// the userinfo field.
							String userinfo = SpUtils.getInstance(
									getApplicationContext()).get("userinfo",
									null);
							NewUserInfo user = JsonUtils.ToGson(userinfo,
									NewUserInfo.class);
							JSONObject weichat = new JSONObject();
							JSONObject visitor = new JSONObject();
							try {
								visitor.put("trueName", user.getMsg().getUser()
										.getName());
								visitor.put("companyName", user.getMsg()
										.getUser().getUnit_name());
								visitor.put("userNickname", user.getMsg()
										.getUser().getName());
								visitor.put("phone", user.getMsg().getUser()
										.getLoginid());
								visitor.put("description_colon",
										"客户当前使用为android端，版本号为1.0.0");

								weichat.put("visitor", visitor);

							} catch (JSONException e) {
								e.printStackTrace();
							}

							message.setAttribute("weichat", weichat);
							Log.i("weichat", weichat.toString());
						} else {
							message.setAttribute("from_name", from_name);
							message.setAttribute("user_pic", user_pic);
						}

					}

					@Override
					public EaseCustomChatRowProvider onSetCustomChatRowProvider() {
						return null;
					}

					@Override
					public void onMessageBubbleLongClick(EMMessage arg0) {

					}

					// Returns true only when the message carries a car_rtf attribute, whichever
					// card branch then runs. Otherwise it returns false, and also when reading the
					// attribute throws EaseMobException, so the default bubble handling can
					// proceed.
					@SuppressLint("NewApi")
					@Override
					public boolean onMessageBubbleClick(EMMessage message) {
						try {
							if (null != message
									.getJSONObjectAttribute("car_rtf")) {
								String car_rtf = message.getJSONObjectAttribute(
										"car_rtf").toString();
								sharemessage = JsonUtils.ToGson(car_rtf,
										ShareMessage.class);
								car_type = sharemessage.getCar_type();
								String car_id = sharemessage.getCar_id();
								// car_type selects the target screen: 0 opens the alerts list with
								// no extras; 1 and 2 pass car_id as notice_id or meeting_id; 8
								// passes car_id and car_title; 99 may show a dialog; any other
								// value hands the raw car_rtf JSON to ShareNoticeTask.
								switch (car_type) {
								case 0:// 预警提醒
									Intent intent0 = new Intent(
											ChatActivity2.this,
											TriggeredAlertsActivity.class);
									startActivity(intent0);

									break;
								case 1:// 通知通报
									Intent intent1 = new Intent(
											ChatActivity2.this,
											NewInformDetailActivity.class);
									intent1.putExtra("notice_id", car_id);
									startActivity(intent1);
									break;
								case 2:// 会议通知
									Intent intent2 = new Intent(
											ChatActivity2.this,
											MeetingDetailActivity.class);
									intent2.putExtra("meeting_id", car_id);
									startActivity(intent2);
									break;
								case 8:// 进度任务
									startActivity(new Intent(ChatActivity2.this, com.bralarel.ejianli.base.project.SchedulesDetail.class).putExtra("car_id", car_id).putExtra("car_title", sharemessage.getCar_title()));
									break;
								case 99://点击任务分享卡片，弹出详情dialog
									// The attribute is read again as a raw JSONObject so that
									// car_navBarTitle and car_content can be taken directly. Those
									// fields are not read from the parsed ShareMessage. A missing
									// key throws JSONException, which skips the dialog.
									JSONObject taskObject = message.getJSONObjectAttribute("car_rtf");
								    UtilLog.e("tag","聊天返回的字符串"+ taskObject);
								    try {
										String car_title = taskObject.getString("car_title");
										String car_navBarTitle = taskObject.getString("car_navBarTitle");
										UtilLog.e("tag","car_navBarTitle"+car_navBarTitle);
										String car_content = taskObject.getString("car_content");
								    	// Cards whose title lacks the unassigned marker do nothing
								    	// on tap but still count as handled.
								    	if (car_title.contains("未分配")){//任务待分配
								    		AlertDialog alertDialog = new AlertDialog.Builder(ChatActivity2.this)
								    				.create();
								    		// show() comes before the window is customized, so the
								    		// custom layout and width set below replace the
								    		// default AlertDialog content instead of being
								    		// overwritten by it.
								    		alertDialog.show();

								    		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
								    		int width = wm.getDefaultDisplay().getWidth();
								    		WindowManager.LayoutParams params = alertDialog.getWindow().getAttributes();
								    		// The dialog is screen width minus 30 dp, converted by
								    		// dip2px; for example, a 1080 px screen with dip2px
								    		// returning 90 gives 990 px.
								    		params.width = width - Util.dip2px(ChatActivity2.this, 30);
								    		alertDialog.getWindow().setAttributes(params);

								    		Window window = alertDialog.getWindow();
								    		// 设置内容显示
								    		window.setContentView(R.layout.dialog_un_assign);
								    		//标题
								    		TextView tv_title = (TextView) window.findViewById(R.id.tv_un_assign_title);
								    		//详情
								    		TextView tv_content = (TextView) window.findViewById(R.id.tv_un_assign_content);
								    		//节点名
								    		TextView tv_node_name = (TextView) window.findViewById(R.id.tv_un_assign_node_name);
								    		
								    		tv_title.setText(car_navBarTitle);
								    		// The node name is the second '-'-separated piece of
								    		// car_title, so a title like "A-B" shows "B".
								    		tv_node_name.setText(car_title.split("-")[1]);
								    		tv_content.setText(car_content);
								    	}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
								    break;
								default:// 其他
									startActivity(new Intent(ChatActivity2.this, com.bralarel.ejianli.base.project.ShareNoticeTask.class).putExtra("car_rtf", car_rtf));
									break;
								}
								
								return true;
							}
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						return false;
					}

					@Override
					public boolean onExtendMenuItemClick(int arg0, View arg1) {
						return false;
					}

					@Override
					public void onEnterToChatDetails() {

					}

					@Override
					public void onAvatarClick(String arg0) {

					}

				});
	}

	private void initChatFragment() {
		// The arguments carry the chat type, the peer id under both "userId" and "user_id", and
		// the token. Group name and id are added only for group chats, so for single chats the
		// fragment reads them as null.
		mychatFragment = new ChatFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("chatType", chatType);
		bundle.putString("userId", toChatUsername);
		bundle.putString("token", token);
		bundle.putString("user_id", toChatUsername);
		if (chatType == EaseConstant.CHATTYPE_GROUP) {
			bundle.putString("group_name", group_name);
			bundle.putString("group_id", group_id);
		}
		mychatFragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.chatcontant, mychatFragment).commit();
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		// getExtras() must be non-null and contain "userId", which later equals() calls rely on.
		// chatType falls back to -3 when absent.
		toChatUsername = intent.getExtras().getString("userId");
		chatType = intent.getIntExtra("chatType", -3);
		group_name = intent.getStringExtra("group_name");
		group_id = intent.getStringExtra("group_id");
		String user = SpUtils.getInstance(getApplicationContext()).getString(
				"userinfo", null);

		// Assumes a stored "userinfo" profile exists; its name and avatar become the sender
		// attributes used for ordinary chats.
		userinfo = JsonUtils.ToGson(user, NewUserInfo.class);
		from_name = userinfo.getMsg().getUser().getName();
		user_pic = userinfo.getMsg().getUser().getUser_pic();
		token = SpUtils.getInstance(getApplicationContext()).get(
				"token", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		activityInstance = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// make sure only one chat activity is opened
		String username = intent.getStringExtra("userId");
		// If the same peer is requested again, this instance is kept. A different peer finishes
		// this screen and restarts with the new intent, so only one chat screen stays open.
		if (toChatUsername.equals(username))
			super.onNewIntent(intent);
		else {
			finish();
			startActivity(intent);
		}

	}

	@Override
	public void onBackPressed() {
		// Back presses go to the fragment instead of the default activity handling.
		mychatFragment.onBackPressed();
	}

	public String getToChatUsername() {
		return toChatUsername;
	}
}
