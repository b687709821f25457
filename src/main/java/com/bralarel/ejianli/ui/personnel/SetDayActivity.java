/*
 * Lets the user pick which of seven numbered work days apply to a project group, and saves them as
 * one attendance setting. onCreate reads the group id from the launching intent, finds the views
 * and routes the save and back taps to onClick. Saving joins the checked day numbers into one
 * string and hands it to update. update PUTs a JSON body to the attendance-setting endpoint and,
 * when the server answers with errcode "200", finishes with result code 10001. The back button
 * finishes with 10002 instead.
 */
package com.bralarel.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置上班天数
 *
 */
public class SetDayActivity extends BaseActivity {
	private ImageView iv_back;
	private CheckBox cb_day_7, cb_day_1, cb_day_2, cb_day_3, cb_day_4,
			cb_day_5, cb_day_6;
	/**
	 * Rebuilt on every save tap. It holds the checked day numbers as strings, in ascending order
	 * from "1" to "7".
	 */
	private ArrayList dayList;
	/**
	 * Group id taken from the launching intent and sent with every update; it is null if the extra
	 * is absent.
	 */
	private String project_group_id;
	private TextView tv_save;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_set_day, R.id.ll_personnel_title,
				R.id.tv_title_personnel);
		// fetchIntent must run before any save, since update reads project_group_id.
		fetchIntent();
		bindViews();
		bindListeners();
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		project_group_id = intent.getStringExtra("project_group_id");
	}

	private void bindViews() {
		tv_save = (TextView) findViewById(R.id.tv_save);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		cb_day_7 = (CheckBox) findViewById(R.id.cb_day_7);
		cb_day_1 = (CheckBox) findViewById(R.id.cb_day_1);
		cb_day_2 = (CheckBox) findViewById(R.id.cb_day_2);
		cb_day_3 = (CheckBox) findViewById(R.id.cb_day_3);
		cb_day_4 = (CheckBox) findViewById(R.id.cb_day_4);
		cb_day_5 = (CheckBox) findViewById(R.id.cb_day_5);
		cb_day_6 = (CheckBox) findViewById(R.id.cb_day_6);
	}

	private void bindListeners() {
		tv_save.setOnClickListener(this);
		iv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:// 返回按钮
			Intent intent = new Intent();
			// Result code 10002 marks leaving without saving; a successful save uses 10001.
			setResult(10002, intent);
			finish();
			break;
		case R.id.tv_save:// 保存
			dayList = new ArrayList();
			// At least one box must be checked. With none checked, only a toast is shown and no
			// request is sent.
			if (cb_day_1.isChecked() || cb_day_2.isChecked()
					|| cb_day_3.isChecked() || cb_day_4.isChecked()
					|| cb_day_5.isChecked() || cb_day_6.isChecked()
					|| cb_day_7.isChecked()) {
				if (cb_day_1.isChecked()) {
					dayList.add("1");
				}
				if (cb_day_2.isChecked()) {
					dayList.add("2");
				}
				if (cb_day_3.isChecked()) {
					dayList.add("3");
				}
				if (cb_day_4.isChecked()) {
					dayList.add("4");
				}
				if (cb_day_5.isChecked()) {
					dayList.add("5");
				}
				if (cb_day_6.isChecked()) {
					dayList.add("6");
				}
				// Day 7 is tested last even though its box is bound first, so "7" always ends the
				// string.
				if (cb_day_7.isChecked()) {
					dayList.add("7");
				}
				String work_day= "";
				// Concatenates with no separator, so checking boxes 1, 3 and 7 gives work_day
				// "137".
				for (int i = 0; i < dayList.size(); i++) {
					work_day = work_day+dayList.get(i);
				}
				update("work_day",work_day);
			} else {
				ToastUtils.shortgmsg(context, getString(R.string.please_select_working_day));
			}
			break;
		}
	}

	/**
	 * Sends key and value as one attendance setting. The value goes through toString, so the JSON
	 * carries it as a string.
	 */
	private void update(String key, Object value) {
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateAttendanceSetting;
		// unit_id comes from shared preferences and is null when none was stored.
		String unit_id = SpUtils.getInstance(context).get("unit_id", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		Map<String, String> hasMap = new HashMap<String, String>();
		hasMap.put("value", value.toString());
		hasMap.put("project_group_id", project_group_id);
		hasMap.put("key", key);
		hasMap.put("unit_id", unit_id);
		Gson gson = new Gson();
		try {
			// UTF-8 is a charset every Java runtime must support, so the catch below is not
			// expected to run.
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException exception,
							String message) {
						// A transport failure only switches the loading state to the no-network
						// view; the activity stays open.
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						loadSuccess();
						try {
							JSONObject json = new JSONObject(response.result);
							// Both errcode and msg must be present: getString throws JSONException
							// on a missing key, which is only printed and leaves the screen open.
							String errorCode = json.getString("errcode");
							String msg = json.getString("msg");
							// errcode is compared as text, so only the exact string "200" counts
							// as success.
							if (errorCode.equals("200")) {
								Intent intent = new Intent();
								setResult(10001, intent);
								ToastUtils.shortgmsg(context, getString(R.string.set_sucess));
								finish();
							} else {
								// Any other code is passed to the error toast as it is.
								ToastUtils.shortErrorMsg(context, errorCode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
