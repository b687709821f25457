/*
 * Loads another user's profile by the id passed in the Intent and shows their avatar, name and a
 * QR code that links to an encrypted form of that id. onCreate has to run in order: fetchIntent
 * sets otherUserId, bindView finds the views, getData requests the profile, and bindListener
 * attaches click handlers. When the request succeeds, the user field is filled and initData shows
 * either the add-friend button or the message and delete buttons. Adding goes through
 * EMContactManager and a local UserDao, while deleting calls the server and broadcasts a contact
 * change.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.addresslist.ChatActivity2;
import com.bralarel.ejianli.db.UserDao;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.bralarel.util.DesUtils;
import com.easemob.chat.EMContactManager;
import com.easemob.easeui.EaseConstant;
import com.easemob.exceptions.EaseMobException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网名，名字，二维码二维码 1. 获取intent的数据 2. 数据加载和显示 3. 界面点击事件的处理
 */
public class PersonDetailActivity extends BaseActivity {

	private Button btn_add;
	private CircleImageView civ;
	private TextView tv_name;
	private ImageView iv_qr_code; // 点击显示二维码
	private User user;
	private PopupWindow pw;
	private LinearLayout rl_layout;
	private Button bt_send_message;
	private Button bt_delete_friend;
	private LocalBroadcastManager broadcastManager;

	/**
	 * Taken from the "otherUserId" Intent extra; used for the profile URL and the QR link, while
	 * the friend actions use user.user_id from the response.
	 */
	private String otherUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_person_detail);
		fetchIntent();
		bindView();
		getData();
		bindListener();

	}

	private void bindListener() {
		btn_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// user is set only by a successful getData response, and the button is made
				// visible only in initData.
				addFriend(user.user_id);
			}
		});

		iv_qr_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});

		// 发送消息
		bt_send_message.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});

		// 删除好友
		bt_delete_friend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteFriend(user.user_id);
			}
		});
	}

	/**
	 * 发送消息
	 */
	private void sendMessage() {
		Intent intent = new Intent(context, ChatActivity2.class);
		intent.putExtra("userpic", user.user_pic);
		intent.putExtra("username", user.name);
		intent.putExtra("userId", user.user_id);
		intent.putExtra("localname", Util.getCurrentUser(context).user.user_id);
		intent.putExtra("localurl", Util.getCurrentUser(context).user.user_pic);
		intent.putExtra("chatType", EaseConstant.CHATTYPE_SINGLE);
		startActivity(intent);
	}

	/**
	 * 判断是否弹出有近二维码
	 */
	private void showPopupWindow() {
		// A new popup is built only when none exists or the previous one is no longer showing, so
		// repeated taps do not stack windows.
		if (pw == null || !pw.isShowing()) {
			View contentView = LayoutInflater.from(context).inflate(R.layout.qr_popupwindow, null);

			String qrLink = createUserQRLink(otherUserId);
			Bitmap bitmap = null;
			try {
				bitmap = createCode(qrLink, R.mipmap.ic_launcher, BarcodeFormat.QR_CODE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ImageView imageview = (ImageView) contentView.findViewById(R.id.imageview);
			imageview.setImageBitmap(bitmap);

			pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			// An empty BitmapDrawable is set as the background so that, on older platform
			// versions, touches outside the popup can dismiss it.
			pw.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
			pw.setTouchable(true);
			pw.setOutsideTouchable(true);
			pw.showAtLocation(rl_layout, Gravity.CENTER, 0, 0);

			// The window is dimmed to 20% alpha while the popup is up; the dismiss listener sets
			// it back to fully opaque.
			backgroundAlpha(0.2f);
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					backgroundAlpha(1f);
				}
			});
		}

	}

	/**
	 * 控制界面亮度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// alpha on the window's LayoutParams affects the whole activity window; it takes effect
		// only after setAttributes.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * The logo is scaled to 2 * 30 = 60 px square and drawn over the square of that size in the
	 * code's center.
	 */
	private static final int IMAGE_HALFWIDTH = 30;// 宽度值，影响中间图片大小
	/**
	 * 生成中间带图片的二维码
	 * @param content 内容
	 * @param logo 图片
	 * @param format 格式
	 * @return
	 * @throws WriterException
	 */
	public Bitmap createCode(String content, int logo, BarcodeFormat format) throws WriterException {
		Matrix m = new Matrix();
		if (context == null) {
			context = getApplicationContext();
		}
		Drawable drawable = context.getResources().getDrawable(logo);
		BitmapDrawable bd = (BitmapDrawable) drawable; // drawable 转换成bitmap
		Bitmap mBitmap = bd.getBitmap(); // Bitmap类型数据

		// For example, a 120x90 launcher icon gives sx = 60/120 = 0.5 and sy = 60/90 ≈ 0.667, so
		// the result is about 60x60 whatever the icon's aspect ratio.
		float sx = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getWidth();
		float sy = (float) 2 * IMAGE_HALFWIDTH / mBitmap.getHeight();
		m.setScale(sx, sy); // 设置缩放信息

		mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), m, false); // 将logo图片按martix设置的信息缩放
		MultiFormatWriter writer = new MultiFormatWriter();
		Hashtable hst = new Hashtable();
		hst.put(EncodeHintType.CHARACTER_SET, "UTF-8"); // 设置字符编码
		// UTF-8 is set as a hint so non-ASCII content is encoded correctly; the requested size is
		// 400x400, but the loop uses the matrix's own width and height.
		BitMatrix matrix = writer.encode(content, format, 400, 400, hst);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int halfW = width / 2;
		int halfH = height / 2;

		int[] pixels = new int[width * height]; // 定义数组长度为矩阵高度*矩阵宽度，
												// 用于记录矩阵中像素信息
		for (int y = 0; y < height; y++) {
			// 从行开始迭代矩阵
			for (int x = 0; x < width; x++) {
				// 迭代列
				if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH && y > halfH - IMAGE_HALFWIDTH
						&& y < halfH + IMAGE_HALFWIDTH) { // 该位置用于存放图
					// With width 400, halfW is 200 and the logo region is 170 < x < 230, so x runs
					// from 171 to 229 and maps to logo column x - 200 + 30 = 1 to 59, inside the
					// 60 px scaled bitmap.
					pixels[y * width + x] = mBitmap.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
				} else {
					// 此处可以修改二维码颜色
					if (matrix.get(x, y)) {
						// Outside the logo region each module becomes opaque black when set and
						// opaque white otherwise, in row-major order (index y * width + x).
						pixels[y * width + x] = 0xff000000; // 0xff000000为黑色 //
																// 可以定义各类色值，换成我们主题的色值
					} else {
						pixels[y * width + x] = 0xffffffff; // 0xffffffff为白色
					}
				}
			}
		}
		// ARGB_8888 keeps the full alpha and color of each int in the pixel array passed to
		// setPixels.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// 通过像素数组生成bitmap, 具体参考api
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private String createUserQRLink(String userid) {
		String QRaddress = "http://www.company.example/show/";
		// The user id is DES-encrypted through DesUtils and appended to the base address, so the
		// QR code carries the encrypted id and not the plain one.
		String cipherID = DesUtils.encryptDES(userid, "CHANGEME");

		return QRaddress + cipherID;
	}

	// 添加好友
	private void addFriend(final String userId) {
		try {
			// addContact sends a contact request with the string resource as its reason; it
			// reports failure by throwing EaseMobException, which is caught below.
			EMContactManager.getInstance().addContact("" + userId, getResources().getString(R.string.Add_a_friend));
			ToastUtils.imgmsg(context, getResources().getString(R.string.send_successful), true);
			UserDao dao = new UserDao(context);
			// The user is saved locally with the avatar and name from the loaded profile, then the
			// screen closes; on the exception path neither happens and the screen stays open.
			dao.addUser("" + userId,user.user_pic , user.name);
			finish();
		} catch (EaseMobException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
		}

	}

	private void initData() {
		if (user != null) {
			setBaseTitle(context.getString(R.string.personnel_details));
			setLeftVisible(View.VISIBLE);

			BitmapUtils bitmapUtils = new BitmapUtils(context);
			bitmapUtils.configDefaultLoadingImage(R.drawable.people);// 默认背景图
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);// 加载失败图
			bitmapUtils.display(civ, user.user_pic);

			tv_name.setText(user.name);
			// is_friend equal to 1 is the only value that shows the message and delete buttons;
			// any other value, including 0, shows only the add button.
			if (user.is_friend == 1) {
				btn_add.setVisibility(View.GONE);
				bt_send_message.setVisibility(View.VISIBLE);
				bt_delete_friend.setVisibility(View.VISIBLE);
			} else {
				btn_add.setVisibility(View.VISIBLE);
				bt_delete_friend.setVisibility(View.GONE);
				bt_send_message.setVisibility(View.GONE);

			}
		} else {
			// A null user shows the base activity's no-data state instead of the profile.
			loadNoData();
		}
	}

	/**
	 * 删除好友
	 * @param userid
	 */
	private void deleteFriend(String userid) {
		String url = ConstantUtils.deletefriend + "/" + userid;
		// The progress dialog is dismissed in both onSuccess and onFailure so it never stays on
		// screen after the request ends.
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		httpUtils.send(HttpRequest.HttpMethod.DELETE, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("deletefriend", responseInfo.result.toString());
				dialog.dismiss();
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String errcode = json.getString("errcode");
					json.getString("msg");

					// errcode is compared as the string "200", not as a number.
					if (errcode.equals("" + 200)) {
						Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
						broadcastManager = LocalBroadcastManager.getInstance(context);
						// The local broadcast lets any receiver registered for
						// "action_contact_changed" refresh its contact list before this screen
						// finishes.
						broadcastManager.sendBroadcast(new Intent("action_contact_changed"));
						PersonDetailActivity.this.finish();
					} else {
						ToastUtils.shortErrorMsg(context, errcode);
					}


				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				dialog.dismiss();
				Log.i("deletefriend", s.toString());
				Toast.makeText(getApplicationContext(), getString(R.string.net_error), Toast.LENGTH_SHORT).show();

			}
		});
	}

	private void getData() {
		// loadStart and the later loadSuccess, loadNoData and loadNonet calls switch the base
		// activity's loading state; onReloadClick calls getData again.
		loadStart();

		String url = ConstantUtils.getOtherInfo + "/" + otherUserId;

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();

		Util.putRequestParamsHeader(context, params);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The state is set to success as soon as a response arrives, before parsing; a
				// parsing or error path then switches it to no-network or no-data.
				loadSuccess();
				UtilLog.e("TAG", "responseInfo=" + responseInfo.result.toString());
				try {
					JSONObject jsonObject = new JSONObject(responseInfo.result);

					String errcode = jsonObject.getString("errcode");
					JSONObject msg = jsonObject.getJSONObject("msg");
					// Success needs errcode "200" plus a msg object; the nested "user" value is
					// read as a raw JSON string and deserialized into User.
					if (errcode.equals("" + 200) && msg != null) {
						String userJson = msg.getString("user");
						if (!StringUtil.isNullOrEmpty(userJson)) {

							// Only after user is assigned does initData fill the views and choose
							// which action buttons appear.
							user = JsonUtils.ToGson(userJson, User.class);
							initData();

						} else {
							loadNoData();
						}
					} else {
						// A non-200 code shows the no-network state and also an error toast built
						// from the code.
						loadNonet();
						ToastUtils.shortErrorMsg(context, errcode);
					}

				} catch (JSONException e) {
					e.printStackTrace();
					loadNonet();
				}

			}

			@Override
			public void onFailure(HttpException e, String s) {
				loadNonet();

			}
		});

	}

	private void bindView() {
		rl_layout = (LinearLayout) findViewById(R.id.activity_detail);
		btn_add = (Button) findViewById(R.id.btn_add);
		civ = (CircleImageView) findViewById(R.id.civ);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
		bt_send_message = (Button) findViewById(R.id.bt_send_message);
		bt_delete_friend = (Button) findViewById(R.id.bt_delete_friend);

	}

	private void fetchIntent() {
		////查看个人信息的id
		otherUserId = getIntent().getStringExtra("otherUserId");
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}

	/**
	 * JSON keys map by field name through JsonUtils.ToGson; is_friend is 1 for an existing friend.
	 */
	private class User implements Serializable {
		public String name;
		public String user_pic;
		public String user_id;
		public int is_friend;
	}
}
