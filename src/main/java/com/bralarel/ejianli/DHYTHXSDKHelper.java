/*
 * Wraps the Easemob chat SDK in one helper object for the whole process. init runs only when
 * EaseUI.init returns true. It then sets the context and model, turns off auto-login, installs a
 * user profile provider, chat options, a connection listener and a contact listener, and creates
 * the local broadcast manager and invite message DAO. The profile provider reads nick and avatar
 * from the local UserDao; for an unknown user it starts an HTTP fetch that stores that user and
 * refreshes MainActivity. Contact events send the local broadcast "action_contact_changed", and
 * friend invitations are saved as InviteMessage records. logout clears the sync and registration
 * flags, but only after the SDK reports a successful logout.
 */
package com.bralarel.ejianli;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bralarel.ejianli.bean.InviteMessage;
import com.bralarel.ejianli.bean.OtherEMUser;
import com.bralarel.ejianli.db.InviteMessgeDao;
import com.bralarel.ejianli.db.UserDao;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.applib.model.DHYTHXSDKModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.controller.EaseUI;
import com.easemob.easeui.domain.EaseUser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 环信SDK帮助类
 */
public class DHYTHXSDKHelper {

	/**
	 * Created on first use by getInstance.
	 */
	private static DHYTHXSDKHelper instance = null;

	/**
	 * HXSDK Model
	 */
	private DHYTHXSDKModel dhytHXSDKModel = null;

	/**
	 * 环信用户名
	 */
	private String username;


	/**
	 * HuanXin sync groups status listener
	 */
	private List<DataSyncListener> syncGroupsListeners;

	/**
	 * HuanXin sync contacts status listener
	 */
	private List<DataSyncListener> syncContactsListeners;

	private List<DataSyncListener> syncBlackListListeners;

	/**
	 * These sync flags are only cleared, by reset, in this class.
	 */
	private boolean isSyncingGroupsWithServer = false;
	private boolean isSyncingContactsWithServer = false;
	private boolean isSyncingBlackListWithServer = false;
	private boolean isGroupsSyncedWithServer = false;
	private boolean isContactsSyncedWithServer = false;
	private boolean isBlackListSyncedWithServer = false;

	/**
	 * Makes notifyForRecevingEvents act once; reset clears it again.
	 */
	private boolean alreadyNotified = false;

	private EaseUI easeUI;

	/**
	 * 全局上下文对象
	 */
	private Context appContext;

	/**
	 * 好友邀请信息数据库
	 */
	private InviteMessgeDao inviteMessgeDao;

	/**
	 * 本地广播
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * 连接监听者
	 */
	private EMConnectionListener connectionListener;


	/**
	 * 是否注册群聊和联系人监听者
	 */
	private boolean isGroupAndContactListenerRegisted;

	/**
	 * synchronized so that two first calls at the same time still create a single instance.
	 */
	public static synchronized DHYTHXSDKHelper getInstance() {
		if (instance == null) {
			instance = new DHYTHXSDKHelper();
		}
		return instance;
	}

	/**
	 * When EaseUI.init returns false, nothing below runs and every field set here stays null.
	 */
	public void init(Context context) {
		// 调用SDK初始化方法
		if (EaseUI.getInstance().init(context)) {
			appContext = context;
			dhytHXSDKModel = new DHYTHXSDKModel(context);


			EMChat.getInstance().setAutoLogin(false);
			EMChat.getInstance().setDebugMode(false); // set debug mode in development process

			easeUI = EaseUI.getInstance();

			// Must come after easeUI is assigned, because setEaseUIProviders calls
			// easeUI.setUserProfileProvider.
			setEaseUIProviders();
			setChatoptions();
			setGlobalListeners();
			registerGroupAndContactListener();
			broadcastManager = LocalBroadcastManager.getInstance(appContext);

			// Called after all listeners are installed, so the SDK starts handing out events only
			// once they are in place.
			EMChat.getInstance().setAppInited();
			initDao();
		}

	}

	private void setGlobalListeners() {
		connectionListener = new EMConnectionListener() {

			@Override
			public void onDisconnected(int error) {
				// -1023: 账户已被移除, -1014: 账户在别的设备登录
				if(error == -1023){
					onCurrentAccountRemoved();
				}else if (error == -1014) {
					onConnectionConflict();
				}
			}

			@Override
			public void onConnected() {

			}
		};

		//注册连接监听
		EMChatManager.getInstance().addConnectionListener(connectionListener);

	}

	/**
	 * 初始化数据库
	 */
	private void initDao() {
		inviteMessgeDao = new InviteMessgeDao(appContext);
	}

	private void setChatoptions() {
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// Invitations are not accepted automatically, so each one reaches
		// MyContactListener.onContactInvited for the app to handle.
		options.setAcceptInvitationAlways(false);
	}

	/**
	 * 初始设置各种provider,UserProfileProvider
	 */
	private void setEaseUIProviders() {

		easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {

			@Override
			public EaseUser getUser(String username) {
				// The result is returned right away. For a user not yet in the database it holds
				// only the username. getDataFromNet then stores the profile, so a later lookup of
				// the same name finds nick and avatar locally.
				EaseUser easeuser = new EaseUser(username);


				UserDao dao = new UserDao(appContext);
				if (dao.getUser(username) != null) {
					easeuser.setNick(dao.getUser(username).getNick());
					easeuser.setAvatar(dao.getUser(username).getAvatar());

				} else {
					getDataFromNet(username);
				}



				return easeuser;

			}
		});

	}

	OtherEMUser user;
	private class User implements Serializable {
		public String name, user_pic, user_id;
		public int is_friend;
	}




	private EaseUser getDataFromNet(String username) {

		final EaseUser easeuser = new EaseUser(username);

		// The saved "token" value goes into the Authorization header, and the URL is getOtherInfo
		// plus "/" plus the username; for username "42" it ends in "/42".
		String token = SpUtils.getInstance(appContext).get("token", null);
		String url=ConstantUtils.getOtherInfo+"/"+username;

		HttpUtils httpUtils=new HttpUtils();
		RequestParams params=new RequestParams();
		params.addHeader("Authorization",token);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String s) {
				Log.i("获取陌生人",s.toString());

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				try {
					JSONObject json = new JSONObject(responseInfo.result);
					// A reply counts as success only when errcode is the string "200". Its "msg"
					// field is itself JSON text, and that text holds a "user" object.
					if (json.getString("errcode").equals("200")) {
						//成功,保存对方信息和对方头像
						Log.i("获取陌生人成功",responseInfo.result.toString());
						JSONObject json2 = new JSONObject(json.getString("msg"));
						User otherUserInfo = JsonUtils.ToGson(json2.getString("user"), User.class);

						//直接保存到本地数据库
						UserDao dao=new UserDao(appContext);
						// user_id becomes the database key, and the nick and avatar are then read
						// back under that same key.
						dao.addUser(otherUserInfo.user_id+"", otherUserInfo.user_pic, otherUserInfo.name);

						easeuser.setNick(dao.getUser(otherUserInfo.user_id).getNick());
						easeuser.setAvatar(dao.getUser(otherUserInfo.user_id).getAvatar());

						// The UI refresh happens only while a MainActivity instance exists.
						if (MainActivity.instance!=null){
							MainActivity.instance.refreshUIWithMessage();//更新Ui
						}
					} else {
						//失败
						Log.i("获取陌生人失败",responseInfo.result.toString());
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});


		// Returned before the request finishes; nick and avatar are set on this object later, in
		// onSuccess, and only if the request succeeds.
		return easeuser;
	}


	private String getuserinfo(String username) {

		return null;
	}

	/**
	 * 注册群聊和联系人监听
	 */
	public void registerGroupAndContactListener() {
		// The flag stops a second registration; reset clears it, so the next call registers the
		// listener again.
		if (!isGroupAndContactListenerRegisted) {
			//通讯录监听
			EMContactManager.getInstance().setContactListener(new MyContactListener());
			EMChat.getInstance().setAppInited();
			isGroupAndContactListenerRegisted = true;
		}
	}


	/**
	 * 当前登录账户被移除
	 */
	protected void onCurrentAccountRemoved() {
		// FLAG_ACTIVITY_NEW_TASK is needed because appContext is not an Activity context;
		// MainActivity finds the "account_removed" extra set to true.
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("account_removed", true);
		appContext.startActivity(intent);
	}

	/**
	 * 保存好友申请信息
	 */
	public void notifyNewIviteMessage(InviteMessage msg) {
		// Creating the DAO here covers calls that arrive before initDao has run.
		if(inviteMessgeDao == null) {
			inviteMessgeDao = new InviteMessgeDao(appContext);
		}
		inviteMessgeDao.saveMessage(msg);
	}


	/**
	 * 账户在别的设备登录
	 */
	protected void onConnectionConflict(){
		// Same launch as onCurrentAccountRemoved, but it marks the case with the "conflict" extra.
		Intent intent = new Intent(appContext, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("conflict", true);
		appContext.startActivity(intent);
	}

	/**
	 * 获取当前环信登录用户名
	 */
	public String getCurrentUsernName(){
		// The first value read from the model is kept for the rest of the process; reset does not
		// clear it.
		if(username == null){
			username = dhytHXSDKModel.getCurrentUsernName();
		}
		return username;
	}

	/**
	 * 通知SDK应用已初始化,只执行一次
	 */
	public synchronized void notifyForRecevingEvents() {
		// After the first call, later calls return here until reset sets alreadyNotified back to
		// false.
		if(alreadyNotified){
			return;
		}
		EMChat.getInstance().setAppInited();
		alreadyNotified = true;
	}






	public interface DataSyncListener {
		/**
		 * 同步完毕
		 * @param success true：数据加载完毕且操作成功   false：操作失败
		 */
		public void onSyncComplete(boolean success);
	}

	/**
	 * 注销
	 *
	 * @param unbindDeviceToken
	 *            是否解绑设备token
	 * @param callback
	 *            callback
	 */
	public void logout(boolean unbindDeviceToken, final EMCallBack callback) {
		// Progress and errors are passed on unchanged. On success the flags are reset before the
		// caller's onSuccess runs, and a null callback is simply skipped.
		EMChatManager.getInstance().logout(unbindDeviceToken, new EMCallBack() {

			@Override
			public void onSuccess() {
				reset();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}

			@Override
			public void onError(int code, String error) {
				if (callback != null) {
					callback.onError(code, error);
				}
			}
		});
	}

	/**
	 * Uses the same lock as notifyForRecevingEvents, so clearing alreadyNotified cannot overlap
	 * with a check of it.
	 */
	synchronized void reset() {
		isSyncingGroupsWithServer = false;
		isSyncingContactsWithServer = false;
		isSyncingBlackListWithServer = false;

		isGroupsSyncedWithServer = false;
		isContactsSyncedWithServer = false;
		isBlackListSyncedWithServer = false;

		alreadyNotified = false;
		isGroupAndContactListenerRegisted = false;
	}


	/**
	 * Each callback sends the local broadcast "action_contact_changed", so screens that listen for
	 * it can reload their contacts.
	 */
	public class MyContactListener implements EMContactListener {

		//增加了联系人时回调此方法
		@Override
		public void onContactAdded(List<String> usernames) {
			Log.i("MyContactListener","好友请求被同意");
			broadcastManager.sendBroadcast(new Intent("action_contact_changed"));

		}

		//被删除时回调此方法
		@Override
		public void onContactDeleted(List<String> usernames) {
			Log.i("MyContactListener","//被删除时回调此方法");
			broadcastManager.sendBroadcast(new Intent("action_contact_changed"));

		}


		//收到好友邀请(好友申请)
		@Override
		public void onContactInvited(String username, String reason) {
			Log.i("MyContactListener1","收到好友请求"+username+"--"+reason);
			// Earlier contact invitations from the same sender are deleted first, so only the
			// newest one from each sender stays stored.
			inviteMessgeDao=new InviteMessgeDao(appContext);
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList(); //获取邀请信息
			Log.i("invimessage","查询数据库"+msgs.size());
			for(InviteMessage inviteMessage:msgs){
				// A null group id marks a contact invitation, as opposed to a group one.
				if(inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username)){
					inviteMessgeDao.deleteMessage(username);
					Log.i("invimessage",username);
				}
			}

			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);//申请人
			msg.setTime(System.currentTimeMillis());
			msg.setReason(reason);
			Log.d("添加好友",username+"请求加你为好友,reason: " + reason);
			// 设置相应status
			msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
			//保存到数据库---
			notifyNewIviteMessage(msg);

			// Fetches the sender's profile so the stored request can show a nick and avatar.
			getDataFromNet(username);

			broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
			Log.i("MyContactListener2","收到好友请求"+username+"--"+reason);


		}



		@Override
		public void onContactAgreed(String username) {
			Log.i("MyContactListener","好友请求被拒绝");
			broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
		}

		@Override
		public void onContactRefused(String username) {
			Log.i("MyContactListener","被拒绝");
			broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
		}

	}


}
