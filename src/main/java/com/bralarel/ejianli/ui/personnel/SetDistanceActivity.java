/*
 * Lets the user choose one of five punch-in ranges, from 100 to 2000 meters, for a project group
 * and sends the choice to the server at once. onCreate reads the group id and binds the check
 * images, row layouts and labels. It wires the back button and the five rows to onClick, then
 * swaps the labels for English text when the device is in English. A row tap marks that row,
 * disables the other four rows and calls update, which PUTs the range as a JSON number with the
 * group and unit ids. A reply with errcode "200" ends the screen with result code 10001; back ends
 * it with 10002.
 */
package com.bralarel.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置打卡范围
 *
 */
public class SetDistanceActivity extends BaseActivity {
	/**
	 * Each iv_distance_* image is the check mark for the row with the same number. Nothing here
	 * hides a mark again once it is shown.
	 */
	private ImageView iv_back,iv_distance_100,iv_distance_300,iv_distance_500,iv_distance_1000,iv_distance_2000;
	private String project_group_id;
	private RelativeLayout rl_distance_100,rl_distance_300,rl_distance_500,rl_distance_1000,rl_distance_2000;
	private TextView tv_distance_100,tv_distance_300,tv_distance_500,tv_distance_1000,tv_distance_2000;
	/**
	 * Last range chosen, in meters; it stays 0 until a row is tapped.
	 */
	private int clock_range;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_set_distance, R.id.ll_personnel_title,
				R.id.tv_title_personnel);
		fetchIntent();
		bindViews();
		bindListeners();
		// initDatas runs after bindViews because it writes into the label views found there.
		initDatas();
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		project_group_id = intent.getStringExtra("project_group_id");
	}
	private void bindViews() {
		iv_back=(ImageView) findViewById(R.id.iv_back);
		iv_distance_100=(ImageView) findViewById(R.id.iv_distance_100);
		iv_distance_300=(ImageView) findViewById(R.id.iv_distance_300);
		iv_distance_500=(ImageView) findViewById(R.id.iv_distance_500);
		iv_distance_1000=(ImageView) findViewById(R.id.iv_distance_1000);
		iv_distance_2000=(ImageView) findViewById(R.id.iv_distance_2000);
		
		rl_distance_100=(RelativeLayout) findViewById(R.id.rl_distance_100);
		rl_distance_300=(RelativeLayout) findViewById(R.id.rl_distance_300);
		rl_distance_500=(RelativeLayout) findViewById(R.id.rl_distance_500);
		rl_distance_1000=(RelativeLayout) findViewById(R.id.rl_distance_1000);
		rl_distance_2000=(RelativeLayout) findViewById(R.id.rl_distance_2000);
		
		tv_distance_100=(TextView) findViewById(R.id.tv_distance_100);
		tv_distance_300=(TextView) findViewById(R.id.tv_distance_300);
		tv_distance_500=(TextView) findViewById(R.id.tv_distance_500);
		tv_distance_1000=(TextView) findViewById(R.id.tv_distance_1000);
		tv_distance_2000=(TextView) findViewById(R.id.tv_distance_2000);
	}

	private void bindListeners() {
		iv_back.setOnClickListener(this);
		rl_distance_100.setOnClickListener(this);
		rl_distance_300.setOnClickListener(this);
		rl_distance_500.setOnClickListener(this);
		rl_distance_1000.setOnClickListener(this);
		rl_distance_2000.setOnClickListener(this);
	}
	private void initDatas() {
		// With any other language the labels keep the text from the layout.
		if (Util.isCurrentEnvironmentEnglish(context)) {
			tv_distance_100.setText("Within 100 meters");
			tv_distance_300.setText("Within 300 meters");
			tv_distance_500.setText("Within 500 meters");
			tv_distance_1000.setText("Within 1000 meters");
			tv_distance_2000.setText("Within 2000 meters");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_back:// 返回按钮
			Intent intent = new Intent();
			setResult(10002, intent);
			finish();
			break;
		case R.id.rl_distance_100:// 设置打卡范围为100米
			// Every row case follows one pattern: show this row's mark, make the other four rows
			// unclickable, record the meters and send them. For example, a tap on the 500 row
			// leaves only rl_distance_500 clickable and sends value 500.
			iv_distance_100.setVisibility(View.VISIBLE);
			rl_distance_300.setClickable(false);
			rl_distance_500.setClickable(false);
			rl_distance_1000.setClickable(false);
			rl_distance_2000.setClickable(false);
			clock_range = 100;
			// clock_range is an int boxed to Integer, so the request body carries it as a number,
			// not as quoted text.
			update("clock_range",clock_range);
			break;
		case R.id.rl_distance_300:// 设置打卡范围为300米
			
			iv_distance_300.setVisibility(View.VISIBLE);
			rl_distance_100.setClickable(false);
			rl_distance_500.setClickable(false);
			rl_distance_1000.setClickable(false);
			rl_distance_2000.setClickable(false);
			clock_range = 300;
			update("clock_range",clock_range);
			break;
		case R.id.rl_distance_500:// 设置打卡范围为500米
			
			iv_distance_500.setVisibility(View.VISIBLE);
			rl_distance_100.setClickable(false);
			rl_distance_300.setClickable(false);
			rl_distance_1000.setClickable(false);
			rl_distance_2000.setClickable(false);
			clock_range = 500;
			update("clock_range",clock_range);
			break;
		case R.id.rl_distance_1000:// 设置打卡范围为1000米
			iv_distance_1000.setVisibility(View.VISIBLE);
			rl_distance_100.setClickable(false);
			rl_distance_300.setClickable(false);
			rl_distance_500.setClickable(false);
			rl_distance_2000.setClickable(false);
			clock_range = 1000;
			update("clock_range",clock_range);
			break;
		case R.id.rl_distance_2000:// 设置打卡范围为2000米
			iv_distance_2000.setVisibility(View.VISIBLE);
			rl_distance_100.setClickable(false);
			rl_distance_300.setClickable(false);
			rl_distance_500.setClickable(false);
			rl_distance_1000.setClickable(false);
			clock_range = 2000;
			update("clock_range",clock_range);
			break;
		}
	}

	/**
	 * The map is typed Object, so Gson writes each value in its own JSON type: the Integer range
	 * becomes a number, while the ids and key become strings.
	 */
	private void update(String key, Object value){
		loadStart();
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateAttendanceSetting;
		String unit_id = SpUtils.getInstance(context).get("unit_id", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// The stored token goes in an Authorization header before the shared headers from
		// Util.putRequestParamsHeader are added.
		params.addHeader("Authorization", token);
		Util.putRequestParamsHeader(context, params);
		Map<String, Object> hasMap = new HashMap<String, Object>();
		hasMap.put("value", value);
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
						// Only the loading state changes here. Row clickability and the shown mark
						// stay as the tap left them.
						loadNonet();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						loadSuccess();
						try {
							JSONObject json = new JSONObject(response.result);
							// Both keys must exist. A missing one throws JSONException, which is
							// only printed and leaves the screen open.
							String errorCode = json.getString("errcode");
							String msg = json.getString("msg");
							// Success needs the exact text "200"; the activity then reports 10001
							// and closes.
							if (errorCode.equals("200")) {
								Intent intent = new Intent();
								setResult(10001, intent);
								ToastUtils.shortgmsg(context, getString(R.string.set_sucess));
								finish();
							} else {
								// Other codes are shown through the error toast. The screen stays
								// open, with only the tapped row still clickable.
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
		// Only delegates to BaseActivity; this activity starts no other activity for a result.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
