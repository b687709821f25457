/*
 * Sets either the start or the end work time of a project group from a time picker; the "from"
 * extra chooses which one. The picker listener and initDatas both convert the picked time with
 * TimeTools.createTime and store it in the field that matches from, so a value exists even if the
 * picker is never moved. Saving PUTs that one setting as JSON while a progress dialog covers the
 * screen. An errcode of "200" finishes with result code 10001; back finishes with 10002.
 */
package com.bralarel.ejianli.ui.personnel;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.TimePickerView;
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
 * 设置上班下班时间
 *
 */
public class SetTimeActivity extends BaseActivity {
	private ImageView iv_back;
	private String project_group_id;
	private TimePickerView tpv_start_work;
	/**
	 * Only the field named by from is ever filled; the other stays null.
	 */
	String start_work_time, off_work_time;
	private String department_id;
	private TextView tv_save;
	/**
	 * Must be present and equal to "start_work_time" or "off_work_time". Any other value makes the
	 * listener, initDatas and save do nothing.
	 */
	String from;//区分请求哪一个时间值

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewLoad(R.layout.activity_set_time, R.id.ll_personnel_title,
				R.id.tv_title_personnel);
		fetchIntent();
		bindViews();
		bindListeners();
		// initDatas runs after bindViews because it reads the picker's initial time.
		initDatas();
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		project_group_id = intent.getStringExtra("project_group_id");
		department_id = intent.getStringExtra("department_id");
		from= intent.getStringExtra("from");
		
	}

	private void bindViews() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_save = (TextView) findViewById(R.id.tv_save);
		tpv_start_work = (TimePickerView) findViewById(R.id.tpv_start_work);
	}

	private void bindListeners() {
		tv_save.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tpv_start_work.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {

			@Override
			public void getTime(String selectedTime) {
				String time = TimeTools.createTime(selectedTime);
				// The text in from doubles as the request key, so each branch fills the field with
				// that same name.
				if(from.equals("start_work_time")){
					start_work_time = time;
				}else if(from.equals("off_work_time")){
					off_work_time = time;
				}
			}
		});
	}

	private void initDatas() {
		// Seeds the field from the picker's starting value, so saving without touching the picker
		// still sends a time.
		String time = TimeTools.createTime(tpv_start_work.getTime());
		if(from.equals("start_work_time")){
			start_work_time = time;
		}else if(from.equals("off_work_time")){
			off_work_time = time;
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
		case R.id.tv_save:// 保存
			if(from.equals("start_work_time")){
				if(start_work_time==null){
					// Fallback when no time was stored: the current epoch milliseconds as a
					// decimal string. It is sent as it is, without going through createTime.
					start_work_time= System.currentTimeMillis()+"";
				}
				update("start_work_time",start_work_time);
			}else if(from.equals("off_work_time")){
				if(off_work_time==null){
					off_work_time= System.currentTimeMillis()+"";
				}
				update("off_work_time",off_work_time);
			}
			break;
		}
	}
	
	/**
	 * The body holds only value, project_group_id and key; unlike the other two screens, no
	 * unit_id is sent.
	 */
	private void update(String key, String value){
		String token = SpUtils.getInstance(context).get("token", null);
		String url = ConstantUtils.updateAttendanceSetting;
		String unit_id = SpUtils.getInstance(context).get("unit_id", null);
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(context, params);
		Map<String, String> hasMap = new HashMap<String, String>();
		hasMap.put("value", value);
		hasMap.put("project_group_id", project_group_id);
		hasMap.put("key", key);
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The dialog takes the place of BaseActivity's loading states here and is dismissed first
		// in both callbacks.
		final Dialog dialog = Util.createProgressDialog(context, "...");
		dialog.show();
		httpUtils.send(HttpRequest.HttpMethod.PUT, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception,
							String message) {
						dialog.dismiss();
						// A transport failure shows the network-error toast. The stored time is
						// kept and the save button stays active, so saving can be tried again.
						ToastUtils.shortgmsg(context, getString(R.string.net_error));
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						dialog.dismiss();
						try {
							JSONObject json = new JSONObject(response.result);
							String errorCode = json.getString("errcode");
							String msg = json.getString("msg");
							if (errorCode.equals("200")) {
								// On errcode "200", a toast with an image confirms the change,
								// then result 10001 closes the screen.
								ToastUtils.imgmsg(context, getString(R.string.set_sucess),true);
								Intent intent = new Intent();
								setResult(10001, intent);
								finish();
							} else {
								ToastUtils.shortErrorMsg(context, errorCode);
							}
						} catch (JSONException e) {
							// A missing errcode or msg, or a body that is not JSON, lands here and
							// is reported as a network error.
							e.printStackTrace();
							ToastUtils.shortgmsg(context, getString(R.string.net_error));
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
