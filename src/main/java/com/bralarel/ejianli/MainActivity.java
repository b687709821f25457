package com.bralarel.ejianli;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.bralarel.R;
import com.bralarel.ejianli.base.details.AddresslistPager;
import com.bralarel.ejianli.base.details.MessagePager;
import com.bralarel.ejianli.base.details.MyPager;
import com.bralarel.ejianli.base.details.ProjectPager;
import com.bralarel.ejianli.bean.GetTipsTasks;
import com.bralarel.ejianli.bean.ImportDropboxEvent;
import com.bralarel.ejianli.bean.InviteMessage;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.db.InviteMessgeDao;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.listener.OnFragmentRefreshListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.dailymanager.StatusBarUtil;
import com.bralarel.ejianli.ui.registerlogin.Login;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.CallBackValue;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MD5Utils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.MainViewPager;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		EMEventListener, CallBackValue {
	@ViewInject(R.id.main_viewpager)
	private MainViewPager main_viewpager;
	private RelativeLayout rl_top;
	private MainAdapter mainAdpter;
	// 底部button
	@ViewInject(R.id.rl_project)
	private RelativeLayout rl_project;
	@ViewInject(R.id.rl_message)
	private RelativeLayout rl_message;
	@ViewInject(R.id.rl_addresslist)
	private RelativeLayout rl_addresslist;
	@ViewInject(R.id.rl_my)
	private RelativeLayout rl_my;

	// 导航button
	@ViewInject(R.id.iv_project)
	private ImageView iv_project;
	@ViewInject(R.id.iv_message)
	private ImageView iv_message;
	@ViewInject(R.id.iv_addresslist)
	private ImageView iv_addresslist;
	@ViewInject(R.id.iv_my)
	private ImageView iv_my;

	@ViewInject(R.id.tv_unreadmsg_number)
	private TextView tv_unreadmsg_number;
	private MessagePager messagepager;
	private AddresslistPager addresslistPager;
	@ViewInject(R.id.tv_unreadmsg_friend)
	private TextView tv_unreadmsg_friend;

	private LocalBroadcastManager broadcastManager;
	private BroadcastReceiver broadcastReceiver;
	public static MainActivity instance;
	private String chatUserName;
	private String chatPassword;
	public static final int UPDATE = 101;
	public boolean isConflict = false;
	private boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;
	private boolean isCurrentAccountRemoved = false;
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	private boolean isLogout = false;
	private OnFragmentRefreshListener projectListener;
	private DHYTConnecttionListener connectionListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false)) {
			DHYTHXSDKHelper.getInstance().logout(true, null);
			finish();
			startActivity(new Intent(MainActivity.this, Login.class));
			return;
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			DHYTHXSDKHelper.getInstance().logout(false, null);
			finish();
			startActivity(new Intent(MainActivity.this, Login.class));
			return;
		}
		ActivityCollector.addActivity(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			StatusBarUtil.setImgTransparent(this);
		}
		setContentView(R.layout.activity_main_menu);
		rl_top = (RelativeLayout) findViewById(R.id.rl_top);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			rl_top.setVisibility(View.VISIBLE);
		} else {
			rl_top.setVisibility(View.GONE);
		}
		if (Login.instance != null) {
			Login.instance.finish();
		}

		instance = this;
		ViewUtils.inject(this, this);
		fetchIntent();
		bindViews();
		initDatas();
		bindListener();
	}

	private void bindViews() {

	}
	/**
	 *视窗传值
	 */
	@Override
	public void SendMessageValue(Object obj) {
		mainAdpter.refreshProject((ProjectGroupResut.Project) obj);

	}

	/**
	 * 获取任务提醒
	 */
	private void getTipsTasks() {
		String token = SpUtils.getInstance(MainActivity.this.context).get(
				"token", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET,
				ConstantUtils.getTipsTasks, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("getTipsTasks", responseInfo.result.toString());
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String errcode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errcode.equals("200")) {
								// 解析数据
								GetTipsTasks getTipsTasks = JsonUtils
										.ToGson(msg, GetTipsTasks.class);
								if (getTipsTasks.tasks != null
										&& getTipsTasks.tasks.size() > 0) {
									insertCalander(getTipsTasks.tasks);
								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

				});

	}

	/**
	 * 往日历插入
	 */
	private void insertCalander(List<GetTipsTasks.Task> list) {

		String calanderURL = "content://com.android.calendar/calendars";
		String calanderEventURL = "content://com.android.calendar/events";
		String calanderRemiderURL = "content://com.android.calendar/reminders";

		/** 删除 */
		getContentResolver().delete(Uri.parse(calanderURL),
				Calendars.ACCOUNT_NAME + "=? AND " + Calendars.ACCOUNT_TYPE + "=?",
				new String[] { "calendar@mail.example", "com.android.exchange" });

		/** 获取时区对象 */
		TimeZone timeZone = TimeZone.getDefault();
		ContentValues calanderValues = new ContentValues();
		calanderValues.put(Calendars.NAME, getString(R.string.app_name));
		calanderValues.put(Calendars.ACCOUNT_NAME, "calendar@mail.example");
		calanderValues.put(Calendars.ACCOUNT_TYPE, "com.android.exchange");
		calanderValues.put(Calendars.CALENDAR_DISPLAY_NAME,
				getString(R.string.app_name));
		calanderValues.put(Calendars.VISIBLE, 1);
		calanderValues.put(Calendars.CALENDAR_COLOR, -9206951);
		calanderValues
				.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
		calanderValues.put(Calendars.SYNC_EVENTS, 1);
		calanderValues.put(Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
		calanderValues.put(Calendars.OWNER_ACCOUNT, "calendar@mail.example");
		calanderValues.put(Calendars.CAN_ORGANIZER_RESPOND, 0);

		Uri calanderUri = Calendars.CONTENT_URI;
		calanderUri = calanderUri
				.buildUpon()
				.appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER,
						"true")
				.appendQueryParameter(Calendars.ACCOUNT_NAME, "calendar@mail.example")
				.appendQueryParameter(Calendars.ACCOUNT_TYPE,
						"com.android.exchange").build();
		getContentResolver().insert(calanderUri, calanderValues);
		if (list != null && list.size() > 0) {
			Cursor userCursor = getContentResolver().query(
					Uri.parse(calanderURL), null, null, null, null);

			for (int i = 0; i < list.size(); i++) {
				if (userCursor.getCount() > 0) {
					userCursor.moveToLast();
				} else {
					ToastUtils.shortgmsg(MainActivity.this.context,
							getString(R.string.no_account_please_add_calendar_account));
					userCursor.close();
					return;
				}
				String calId = userCursor.getString(userCursor
						.getColumnIndex(Calendars._ID));
				ContentValues event = new ContentValues();
				event.put("title", getString(R.string.app_name));
				event.put(
						Events.DESCRIPTION,
						getString(R.string.You_have)
								+ list.get(i).count
								+ getString(R.string.tasks_to_deal_with));
				event.put(Events.CALENDAR_ID, calId);
				System.out.println("calId: " + calId);
				String[] time = TimeTools.getTimeArr(list.get(i).expected_time);
				Log.i("time", time[0] + "/" + time[1] + "/" + time[2]);
				Calendar mCalendar;
				mCalendar = Calendar.getInstance();
				mCalendar.set(Calendar.YEAR,
						Integer.parseInt(time[0]));
				mCalendar.set(Calendar.MONTH,
						Integer.parseInt(time[1]) - 1);
				mCalendar.set(Calendar.DAY_OF_MONTH,
						Integer.parseInt(time[2]));
				mCalendar.set(Calendar.HOUR_OF_DAY, 9);// 设置开始时间时
				long start = mCalendar.getTime().getTime();
				mCalendar.set(Calendar.HOUR_OF_DAY, 23);// 设置结束时间时
				long end = mCalendar.getTime().getTime();
				event.put(Events.DTSTART, start);
				event.put(Events.DTEND, end);

				event.put("hasAlarm", 1);
				event.put(Events.EVENT_TIMEZONE, "Asia/Shanghai");
				Uri newEvent = getContentResolver().insert(
						Uri.parse(calanderEventURL), event);
				long id = Long.parseLong(newEvent.getLastPathSegment());
				ContentValues values = new ContentValues();
				values.put(Reminders.EVENT_ID, id);
				values.put(Reminders.MINUTES, 10);
				getContentResolver().insert(Uri.parse(calanderRemiderURL),
						values);
			}
			userCursor.close();
		}

	}

	private void showConflictDialog() {
		ToastUtils.imgmsg(this,
				getString(R.string.accout_logged_prompt),false);
	}

	private void fetchIntent() {
		Intent intent = this.getIntent();
		chatUserName = intent.getStringExtra("chatUserName");
		chatPassword = intent.getStringExtra("chatPassword");
		String err_msg = SpUtils.getInstance(context).get(SpUtils.ERR_MSG, null);
		String err_code = SpUtils.getInstance(context).get(SpUtils.ERR_CODE, null);
		String err_type = SpUtils.getInstance(context).get(SpUtils.ERR_TYPE, null);
		if (err_msg != null && err_code != null && err_type != null) {

			uploadServer(err_msg, err_code, err_type);
		}
	}

	// 登陆环信
	private void LoginChat() {
		String username = chatUserName;
		String pwd = chatPassword;
		if (chatUserName == null || chatPassword == null) {
			username = SpUtils.getInstance(context).get("loginid", null);
			pwd = SpUtils.getInstance(context).get("loginpwd", null);
			chatPassword = pwd;
		}
		String hashpwd;
		try {
			hashpwd = MD5Utils.encode(MD5Utils.encode(chatPassword));
			EMChatManager.getInstance().login(username, hashpwd,
					new EMCallBack() {
						@Override
						public void onSuccess() {
							Log.i("EMLogin", "环信登录成功");
							DHYTHXSDKHelper.getInstance()
									.registerGroupAndContactListener();
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance()
									.loadAllConversations();
						}

						@Override
						public void onProgress(int arg0, String arg1) {
						}

						@Override
						public void onError(final int code, final String message) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Log.i("EMLogin", "环信登录失败" + message);
									runOnUiThread(new Runnable() {
										@Override

										public void run() {
											ToastUtils.shortgmsg(
													getApplicationContext(),
													getString(R.string.login_failed));
											Util.showDialog(
													MainActivity.this,
													getString(R.string.chat_login_fail_prompt),
													getString(R.string.no),
													getString(R.string.yes),
													new DialogButtonOnClickListener() {
														@Override
														public void onClick(
																View v) {

														}
													},
													new DialogButtonOnClickListener() {
														@Override
														public void onClick(
																View v) {
															LoginChat();
														}
													});

										}
									});
								}
							});
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindListener() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(ImportDropboxEvent event) {
		if (event.isSuccess) {
			ProjectPager projectPager = (ProjectPager) mFragments.get(0);
			projectPager.onRefresh();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UPDATE:
			if (resultCode == RESULT_OK) {
				ProjectPager projectPager = (ProjectPager) mFragments.get(0);
				projectPager.onRefresh();
			}
			break;
		default:
			break;
		}
	}

	// 检测是否有版本更新
	private void initUpdata() {

		UpdateManagerListener updateManagerListener = new UpdateManagerListener() {

			@Override
			public void onUpdateAvailable(final String result) {

				// 将新版本信息封装到AppBean中
				final AppBean appBean = getAppBeanFromString(result);

				// 对话框通知用户升级程序
				Util.showDialog(MainActivity.this,
						getString(R.string.new_version_update_prompt),
						getString(R.string.no), getString(R.string.yes), null, new DialogButtonOnClickListener() {

							@Override
							public void onClick(View v) {
								UpdateManagerListener.startDownloadTask(
										MainActivity.this,
										appBean.getDownloadURL());
							}
						});

			}

			@Override
			public void onNoUpdateAvailable() {
			}
		};

		// 注册
		PgyUpdateManager.register(MainActivity.this, updateManagerListener);
	}

	/**
	 * 下载新版本
	 *
	 * @param appBean
	 */
	private void downAPK(AppBean appBean) {

		HttpUtils httpUtils = new HttpUtils();

		httpUtils.download(appBean.getDownloadURL(),
				"/storage/emulated/0/" + appBean.getVersionCode() + ".apk", true,
				true, new RequestCallBack<File>() {
					@Override
					public void onSuccess(
							ResponseInfo<File> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.shortgmsg(MainActivity.this.context, getString(R.string.path_failure));
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
						super.onLoading(total, current, isUploading);
					}
				});
	}

	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	private void initDatas() {
		// 基本数据初始化
		mainAdpter = new MainAdapter(getSupportFragmentManager());
		main_viewpager.setAdapter(mainAdpter);
		main_viewpager.setOffscreenPageLimit(4);
		// 绑定监听事件
		rl_project.setOnClickListener(this);
		rl_message.setOnClickListener(this);
		rl_addresslist.setOnClickListener(this);
		rl_my.setOnClickListener(this);

		iv_project.setSelected(true);
		initUpdata();

		// 环信登录
		if (!EMChat.getInstance().isLoggedIn()) {
			LoginChat();
		}
		// 获取任务提醒
		getTipsTasks();
		SpUtils.getInstance(getApplicationContext()).save("isstartmain",
				"true");
		// 环信未读消息
		registerBroadcastReceiver();
		// 当连接到服务器之后将会回调成功,以及连接的状态
		connectionListener = new DHYTConnecttionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// 开启jpush 推送 注册极光推送
		JPushInterface.resumePush(getApplicationContext());
		// 更新jpush_id
		updatePush();
	}

	// 底部button监听
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_project:
			iv_project.setSelected(true);
			iv_message.setSelected(false);
			iv_addresslist.setSelected(false);
			iv_my.setSelected(false);
			main_viewpager.setCurrentItem(0);
			break;
		case R.id.rl_message:
			iv_project.setSelected(false);
			iv_message.setSelected(true);
			iv_addresslist.setSelected(false);
			iv_my.setSelected(false);
			main_viewpager.setCurrentItem(1);
			refreshUIWithMessage();
			break;
		case R.id.rl_addresslist:
			iv_project.setSelected(false);
			iv_message.setSelected(false);
			iv_addresslist.setSelected(true);
			iv_my.setSelected(false);
			main_viewpager.setCurrentItem(2);
			break;
		case R.id.rl_my:
			iv_project.setSelected(false);
			iv_message.setSelected(false);
			iv_addresslist.setSelected(false);
			iv_my.setSelected(true);
			main_viewpager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			tv_unreadmsg_number.setText(String.valueOf(count));
			tv_unreadmsg_number.setVisibility(View.VISIBLE);
		} else {
			tv_unreadmsg_number.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance()
				.getUnreadMsgsCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		}
		return true;
	}

	private void registerBroadcastReceiver() {
		broadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_contact_changed");
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (main_viewpager.getCurrentItem() == 2
						&& main_viewpager.getChildAt(2) != null) {
					((AddresslistPager) mFragments.get(2)).initDatas();
				}
				updateUnreadLabel();
				updateUnreadMessage();
				mainAdpter.notifyDataSetChanged();
			}
		};
		broadcastManager.registerReceiver(broadcastReceiver, intentFilter);
	}

	/**
	 * 刷新申请与通知消息数
	 */
	protected void updateUnreadMessage() {

		InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(instance);
		List<InviteMessage> mlists = inviteMessgeDao.getMessagesList();
		beinviteed_num = 0;
		for (InviteMessage inviteMessage : mlists) {
			if (inviteMessage.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED) {
				this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						tv_unreadmsg_friend.setVisibility(View.VISIBLE);
						addresslistPager.showPoint();
						beinviteed_num = beinviteed_num + 1;
					}
				});

			}
		}
		UtilLog.e("tag", "main---beinviteed_num" + beinviteed_num);
		if (beinviteed_num == 0) {
			tv_unreadmsg_friend.setVisibility(View.GONE);
			addresslistPager.showPoint();
		}

	}

	int beinviteed_num = 0;

	private void unregisterBroadcastReceiver() {
		broadcastManager.unregisterReceiver(broadcastReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterBroadcastReceiver();
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.i("main", "onrestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("main", "onresume");
		if (isLogout) {
			DHYTHXSDKHelper.getInstance().logout(false, null);
			SpUtils.getInstance(context).clear();
			finish();
			Intent intent = new Intent(context, Login.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isLogout", isLogout);
			startActivity(intent);
			isLogout = false;
		}

		updateUnreadLabel();
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage,
						EMNotifierEvent.Event.EventOfflineMessage,
						EMNotifierEvent.Event.EventConversationListChanged });
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		Log.i("main", "onResumeFragments");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("main", "onStop");
		EMChatManager.getInstance().unregisterEventListener(this);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:
			EMMessage message = (EMMessage) event.getData();

			// 提示新消息
			refreshUIWithMessage();

			break;
		case EventOfflineMessage:
			refreshUIWithMessage();
			break;

		case EventConversationListChanged:
			refreshUIWithMessage();
			break;

		default:
			break;
		}
	}

	public void refreshUIWithMessage() {
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				// 当前页面如果为聊天历史页面，刷新此页面
				if (main_viewpager.getCurrentItem() == 1
						&& messagepager != null) {
					messagepager.refresh();
				}
			}
		});
	}

	private void uploadServer(String err_msg,String err_code,String err_type) {

		String os = "Android";// 操作系统
		String os_version = android.os.Build.VERSION.RELEASE;// 操作系统版本

		PackageManager pm = context.getPackageManager();
		String app_name = context.getApplicationInfo().loadLabel(pm).toString(); // 程序名称
		String app_version = this.getString(R.string.unknown_version);

		PackageInfo packageInfo;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
			app_version = "" + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		String device_model = android.os.Build.MODEL;// 手机型号
		ToastUtils.shortgmsg(context, getString(R.string.program_crash_prompt));

		// 上传后台
		String url = ConstantUtils.addMobileError;
		String token = SpUtils.getInstance(MainActivity.this.context).get(
				"token", null);
		RequestParams params = new RequestParams();
		if (token != null) {
			params.addHeader("Authorization", token);
		}
		params.addBodyParameter("os", os);
		params.addBodyParameter("os_version", os_version);
		params.addBodyParameter("app_name", app_name);
		params.addBodyParameter("app_version", app_version);
		params.addBodyParameter("device_model", device_model);
		params.addBodyParameter("api_name", ConstantUtils.base_url_host);
		params.addBodyParameter("api_info", "params");
		params.addBodyParameter("err_type", err_type);
		params.addBodyParameter("err_msg", err_msg);
		params.addBodyParameter("err_code", err_code);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.i("addMobileError", "上传失败" + msg.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("addMobileError", responseInfo.result.toString());
						try {
							JSONObject json = new JSONObject(
									responseInfo.result);
							String errcode = json.getString("errcode");
							if (errcode.equals("200")) {
								SpUtils.getInstance(MainActivity.this.context)
										.remove(SpUtils.ERR_CODE);
								SpUtils.getInstance(MainActivity.this.context)
										.remove(SpUtils.ERR_MSG);
								SpUtils.getInstance(MainActivity.this.context)
										.remove(SpUtils.ERR_TYPE);
								Log.i("error", "上传成功");
							} else {

								Log.i("error", "上传失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 登入更新jpush_id
	 */
	private void updatePush() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		Map<String, String> hasMap = new HashMap<String, String>();
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			String appkey = appInfo.metaData.getString("JPUSH_APPKEY");

			String jpush_id = JPushInterface.getRegistrationID(context);

			hasMap.put("appkey", appkey);
			hasMap.put("jpush_id", jpush_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (Map.Entry<String, String> entry : hasMap.entrySet()) {
			UtilLog.e("tag", entry.getKey() + "的值" + entry.getValue());
		}
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.PUT,
				ConstantUtils.updateJPushId, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						UtilLog.e("tag", error.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							UtilLog.e("tag", responseInfo.result);
							String errcode = json.getString("errcode");
							json.getString("msg");

							Integer.parseInt(errcode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 退出登录更新信息接口
	private void exitPush() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		Map<String, String> hasMap = new HashMap<String, String>();
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			String appkey = appInfo.metaData.getString("JPUSH_APPKEY");

			String jpush_id = JPushInterface.getRegistrationID(context);

			hasMap.put("appkey", appkey);
			hasMap.put("jpush_id", jpush_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (Map.Entry<String, String> entry : hasMap.entrySet()) {
			UtilLog.e("tag", entry.getKey() + "的值" + entry.getValue());
		}
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {

			e.printStackTrace();
		}

		httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.exit, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						UtilLog.e("tag", error.toString());
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject json = new JSONObject(responseInfo.result);
							UtilLog.e("tag", responseInfo.result);
							String errcode = json.getString("errcode");
							json.getString("msg");

							Integer.parseInt(errcode);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private class DHYTConnecttionListener implements EMConnectionListener {

		@Override
		public void onConnected() {

		}

		@Override
		public void onDisconnected(final int error) {
			MainActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (error != -1023) {
						if (error == -1014) {
							UtilLog.e("tagg", "当前账号被移除");
							JPushInterface.stopPush(getApplicationContext());

							exitPush();
							EMChatManager.getInstance().logout();
							isLogout = true;
							Intent intent = new Intent(context,
									MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						} else {
							if (NetUtils.hasNetwork(MainActivity.this)) {

							}
						}
					}
				}
			});
		}

	}

	// 导航viewpager
	class MainAdapter extends FragmentPagerAdapter {
		private Activity activity;
		private List<OnFragmentRefreshListener> freshListeners=new ArrayList<OnFragmentRefreshListener>();
		public MainAdapter(FragmentManager fm) {
			super(fm);
			messagepager = new MessagePager();
			addresslistPager = new AddresslistPager();
			ProjectPager projectPager = new ProjectPager();
			MyPager myPager = new MyPager();
			mFragments.add(projectPager);
			mFragments.add(messagepager);
			mFragments.add(addresslistPager);
			mFragments.add(myPager);
			
			freshListeners.add(myPager);
		}
		public void refreshProject(ProjectGroupResut.Project obj){
			for (int i = 0; i < freshListeners.size(); i++) {
				OnFragmentRefreshListener listener = freshListeners.get(i);
				List<Object> list=new ArrayList<Object>();
				list.add(obj);
				listener.onRefreshFragment(list);
			}
		}
		/**
		 * 实例化fragment
		 */
		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	}

}
