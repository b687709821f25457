/*
 * Shows the user's profile (avatar, name, phone, email, driver licence) loaded by a GET request,
 * and lets the user change the avatar, email, driver licence or signature. onCreate wires the
 * views and listeners, then getDatas fills currentUser and initPage copies it into the views; the
 * click handlers read currentUser's fields. An avatar change goes through a picker dialog to the
 * album or the camera, comes back through onActivityResult by request code, and is uploaded by
 * modifyIcon, which reloads the profile when it succeeds. Email and licence edits open
 * PersonalInformationEditActivity and reload on RESULT_OK, and on back the caller gets RESULT_OK
 * only if the avatar changed.
 */
package com.bralarel.ejianli.ui.personnel.center;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.AutographNetActivity;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.LookAutographNetActivity;
import com.bralarel.ejianli.utils.AlbumUtils;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.CircleImageView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料
 * 
 */
public class PersonalInformationActivity extends BaseActivity {

	private LinearLayout ll_icon;
	private CircleImageView civ_person;
	private TextView tv_name;
	private TextView tv_tel;
	private LinearLayout ll_email;
	private TextView tv_email;
	private LinearLayout ll_driver_license;
	private TextView tv_driver_license;
	private LinearLayout ll_personal_signature;

	private BitmapUtils bitmapUtils;
	/**
	 * Path of the camera output file, chosen before the camera starts and read again in
	 * onActivityResult; it is saved in onSaveInstanceState and restored in onCreate so it survives
	 * the activity being recreated while the camera runs.
	 */
	private String curentZhaoxianjiPicPath;
	/**
	 * Request codes for startActivityForResult that tell onActivityResult which screen returned:
	 * album pick, camera, email edit and licence edit.
	 */
	private static final int TO_XIANGCE = 0;
	private static final int TO_ZHAOXIANGJI = 1;
	private static final int TO_EMAIL = 2;
	private static final int TO_DRIVER_LICENCE = 3;

	/**
	 * Null until the first successful getDatas has parsed the server response.
	 */
	private UserResult.User currentUser;

	/**
	 * Set after a successful avatar upload; onBackPressed turns it into RESULT_OK for the caller.
	 */
	private boolean isModifyIcon = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			curentZhaoxianjiPicPath = savedInstanceState.getString("curentZhaoxianjiPicPath");
		}
		setViewTitleAndLoad(R.layout.activity_personal_information);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
		getDatas();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("curentZhaoxianjiPicPath", curentZhaoxianjiPicPath);
	}

	private void fetchIntent() {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 ignores the auto-repeat events of a held key, so onBackPressed sets
		// the result and finishes on the first press only.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// With no avatar change no result is set, so the caller sees the default result.
		if (isModifyIcon) {
			setResult(RESULT_OK);
		}
		finish();
	}

	private void bindViews() {
		ll_icon = (LinearLayout) findViewById(R.id.ll_icon);
		civ_person = (CircleImageView) findViewById(R.id.civ_person);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		tv_email = (TextView) findViewById(R.id.tv_email);
		ll_driver_license = (LinearLayout) findViewById(R.id.ll_driver_license);
		tv_driver_license = (TextView) findViewById(R.id.tv_driver_license);
		ll_personal_signature = (LinearLayout) findViewById(R.id.ll_personal_signature);
	}

	private void initDatas() {
		setBaseTitle(getString(R.string.personal_information));

		// The people drawable is shown while the avatar loads and also when loading user_pic
		// fails.
		bitmapUtils = new BitmapUtils(context);
		bitmapUtils.configDefaultLoadingImage(R.drawable.people);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.people);
	}

	private void bindListeners() {
		ll_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ShowImagePicker();
			}
		});

		ll_driver_license.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PersonalInformationEditActivity.class);
				// pageType 1 puts the edit screen in driver-licence mode; content pre-fills its
				// text field.
				intent.putExtra("pageType", 1);
				intent.putExtra("content", currentUser.driver_license);
				startActivityForResult(intent, TO_DRIVER_LICENCE);
			}
		});

		ll_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						PersonalInformationEditActivity.class);
				// pageType 0 puts the edit screen in email mode.
				intent.putExtra("pageType", 0);
				intent.putExtra("content", currentUser.email);
				startActivityForResult(intent, TO_EMAIL);
			}
		});

		ll_personal_signature.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A non-empty signature opens the viewer, otherwise the screen to create one;
				// neither is started for a result, so the profile is not reloaded afterwards.
				if (!StringUtil.isNullOrEmpty(currentUser.signature)) {
					Intent intent = new Intent(context,
							LookAutographNetActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(context,
							AutographNetActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	// 获取个人资料
	private void getDatas() {
		// loadStart shows the loading state; a cache expiry of 0 makes each call, including the
		// reloads after an edit, fetch fresh data rather than a cached response.
		loadStart();
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		http.configCurrentHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserInformation, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadNonet();
						ToastUtils.shortgmsg(context, getString(R.string.net_error));
						}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(responseInfo.result);
							String errCode = jsonObject.getString("errcode");
							String msg = jsonObject.getString("msg");
							UtilLog.e("tag", responseInfo.result);
							// Only errcode 200 counts as success; msg is itself a JSON string
							// whose "user" object is mapped to UserResult.User.
							if (Integer.parseInt(errCode) == 200) {
								loadSuccess();
								JSONObject master = new JSONObject(msg);
								String userInfo = master.getString("user");
								currentUser = JsonUtils.ToGson(userInfo,
										UserResult.User.class);
								// The avatar URL is stored under "user_pic" in SpUtils before the
								// views are filled.
								SpUtils.getInstance(context).save("user_pic",
										currentUser.user_pic);
								initPage();
							} else {
								// On any other code the error for that code is shown and the
								// no-network state lets the user retry through onReloadClick.
								ToastUtils.shortErrorMsg(context,errCode);
								loadNonet();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void ShowImagePicker() {
		// Two-choice dialog: the first button picks from the album, the second takes a photo.
		Util.showDialog(context, getString(R.string.selec_image_mode),
                getString(R.string.photo_album),
				getString(R.string.take_a_picture),
				new DialogButtonOnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"image/*");
						startActivityForResult(intent, TO_XIANGCE);
					}
				}, new DialogButtonOnClickListener() {
					@Override
					public void onClick(View v) {
						// The camera writes its photo to a file under DCIM, so external storage
						// must be mounted; otherwise only a toast is shown.
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							File dir = new File(Environment
									.getExternalStorageDirectory()
									.getAbsolutePath() + "/DCIM");
							Util.mkDirs(dir.getAbsolutePath());
							// The current time in milliseconds makes each name unique, giving a
							// path like DCIM/0_<millis>.jpg.
							curentZhaoxianjiPicPath = Environment
							.getExternalStorageDirectory()
							.getAbsolutePath()
							+ "/DCIM/0_" + System.currentTimeMillis() + ".jpg";
							File file = new File(curentZhaoxianjiPicPath);
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT makes the camera write the full image to this file,
							// which is why the camera branch of onActivityResult reads the saved
							// path instead of the returned intent.
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(file));
							startActivityForResult(intent, TO_ZHAOXIANGJI);
						} else {
							Toast.makeText(getApplicationContext(),
									R.string.uninsert_sd_prompt,
									Toast.LENGTH_LONG).show();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The album result is turned into a file path; a path with no file behind it shows a toast
		// and nothing is uploaded.
		if (requestCode == TO_XIANGCE && resultCode == RESULT_OK) {
			String xiangcefilePath = AlbumUtils.getAlbumPath(data, context);
			File file = new File(xiangcefilePath);
			if (!file.exists()) {
				ToastUtils.shortgmsg(context,
						getString(R.string.xiangce_file_invalid));
				return;
			} else {
				modifyIcon(xiangcefilePath);
			}
		} else if (requestCode == TO_ZHAOXIANGJI && resultCode == RESULT_OK) {
			// The photo is uploaded only if the camera actually wrote the file.
			File file = new File(curentZhaoxianjiPicPath);
			if (file.exists()) {
				modifyIcon(curentZhaoxianjiPicPath);
			}
		} else if (requestCode == TO_EMAIL && resultCode == RESULT_OK) {
			// After an email or licence edit the whole profile is fetched again rather than
			// reading a value from the returned intent.
			getDatas();
		} else if(requestCode == TO_DRIVER_LICENCE && resultCode == RESULT_OK){
			getDatas();
		}
	}

	/**
	 * Uploads the image as the multipart field "file" with a POST; the progress dialog is
	 * dismissed in both callbacks, and on errcode "200" the flag for the caller is set and
	 * getDatas runs again so the new avatar is shown.
	 */
	private void modifyIcon(String path) {
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		params.addBodyParameter("file", new File(path));
		final HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.updateUserPic, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						loadSuccess();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String errCode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errCode.equals("200")) {
								isModifyIcon = true;
								ToastUtils.shortgmsg(context,
										getString(R.string.modify_successfully));
								getDatas();
							} else {
								ToastUtils.shortErrorMsg(context,errCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getDatas();
	}

	/**
	 * Called only after currentUser has been parsed, so its fields can be read here.
	 */
	private void initPage() {
		bitmapUtils.display(civ_person, currentUser.user_pic);
		tv_name.setText(currentUser.name);
		tv_tel.setText(currentUser.phone);
		tv_email.setText(currentUser.email);
		tv_driver_license.setText(currentUser.driver_license);
	}

}
