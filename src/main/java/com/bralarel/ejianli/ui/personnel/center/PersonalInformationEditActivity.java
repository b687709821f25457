/*
 * Single-field editor used in three modes chosen by the intent extra "pageType": email (0), driver
 * licence (1) and feedback (2). The field is pre-filled from the "content" extra, checked when OK
 * is pressed, and the trimmed text is sent as a one-key JSON body, by PUT for email and licence
 * and by POST for feedback. When the server answers errcode "200" the screen finishes with
 * RESULT_OK so the caller reloads its data; the cancel button in the title bar finishes without
 * setting a result.
 */
package com.bralarel.ejianli.ui.personnel.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 个人资料编辑
 * 
 */
public class PersonalInformationEditActivity extends BaseActivity {

	private Button bt_ok;
	private EditText et;

	/**
	 * These values match the pageType extras sent by PersonalInformationActivity; when the extra
	 * is missing, fetchIntent keeps the default, email mode.
	 */
	private final int PAGE_MODIFY_EMAIL = 0;
	private final int PAGE_MODIFY_DRIVE_LICENCE = 1;
	private final int PAGE_FEEDBACK = 2;
	private int pageType = PAGE_MODIFY_EMAIL;

	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.activity_personal_information_edit);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		pageType = intent.getIntExtra("pageType", pageType);
		content = intent.getStringExtra("content");
	}

	private void bindViews() {
		bt_ok = (Button) findViewById(R.id.bt_ok);
		et = (EditText) findViewById(R.id.et);
	}

	private void initDatas() {
		setBaseTitle(getString(R.string.edit));
		setRight1Text(getString(R.string.cancel));
		// An empty or null content leaves the field blank.
		if (!StringUtil.isNullOrEmpty(content)) {
			et.setText(content);
		}
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		finish();
	}

	private void bindListeners() {
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimming first means text made only of spaces is rejected as empty.
				if(StringUtil.isNullOrEmpty(et.getText().toString().trim())){
					ToastUtils.shortgmsg(context,getString(R.string.edit_content_cannot_be_empty));
					return;
				}
				if (pageType == PAGE_MODIFY_EMAIL) { // 修改邮箱
					// Email mode sends only text that passes Util.isEmail; licence mode sends any
					// non-empty text; a pageType outside 0 to 2 does nothing.
					if (Util.isEmail(et.getText().toString().trim())) {
						modifyEmail(et.getText().toString().trim());
					} else {
						ToastUtils.shortgmsg(context,getString(R.string.email_uncorrect_prompt));
					}
				} else if (pageType == PAGE_MODIFY_DRIVE_LICENCE) { // 修改驾驶证
					modifyDriverLicence(et.getText().toString().trim());
				} else if (pageType == PAGE_FEEDBACK) { // 反馈意见
					if (TextUtils.isEmpty(et.getText().toString().trim())) {
						ToastUtils.shortgmsg(context,getString(R.string.content_can_not_empty));
					} else {
						feedBack(et.getText().toString().trim());
					}
				}
			}
		});
	}

	// 修改邮箱
	private void modifyEmail(String content) {
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		Map<String, String> hasMap = new HashMap<String, String>();
		hasMap.put("email", content);
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateEmail, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.shortgmsg(context,context.getString(R.string.net_error));
						dialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The progress dialog is closed before the response is parsed, so it goes
						// away even if parsing throws.
						dialog.dismiss();
                       loadSuccess();
						try {
							JSONObject json = new JSONObject(responseInfo.result);
							String errCode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errCode.equals("200")) {
								ToastUtils.shortgmsg(context,
										getString(R.string.modify_successfully));
								// RESULT_OK makes PersonalInformationActivity fetch the profile
								// again.
								setResult(RESULT_OK);
								finish();
							} else {
								ToastUtils.shortErrorMsg(context,errCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 修改驾驶证
	private void modifyDriverLicence(String content) {
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		Map<String, String> hasMap = new HashMap<String, String>();
		// Same request shape as modifyEmail, with the key "driver_license", sent by PUT to the
		// licence endpoint.
		hasMap.put("driver_license", content);
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateDriverLicense,
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.shortgmsg(context,context.getString(R.string.net_error));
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
								ToastUtils.shortgmsg(context,
										getString(R.string.modify_successfully));
								setResult(RESULT_OK);
								finish();
							} else {
								// On an error code the screen stays open so the user can correct
								// the text and try again.
								ToastUtils.shortErrorMsg(context,errCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	// 反馈意见
	private void feedBack(String content) {
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		Map<String, String> hasMap = new HashMap<String, String>();
		// Feedback uses the key "content" and is sent by POST; success shows the feedback toast
		// instead of the modification one.
		hasMap.put("content", content);
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.feedback, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						ToastUtils.shortgmsg(context,context.getString(R.string.net_error));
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
								ToastUtils.shortgmsg(context,
										getString(R.string.feedback_success));
								setResult(RESULT_OK);
								finish();
							} else {
								// Errors leave the entered feedback in place for another attempt.
								ToastUtils.shortErrorMsg(context,errCode);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

}
