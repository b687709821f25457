/*
 * Confirms or cancels a QR-code login on the server for the uuid passed in the intent. Each button
 * posts the same endpoint with status "1" (confirm) or "2" (cancel), authorised with the stored
 * token. Results are reported by toasts. The screen closes after a successful answer of either
 * kind and after a failed confirm, while a failed cancel leaves it open.
 */
package com.bralarel.ejianli.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanLogin extends BaseActivity implements View.OnClickListener{

	private TextView tv_back;
	private Button btn_confirm,btn_cancel;
	/**
	 * QR code uuid from the "uuid" extra, sent unchanged with every request.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// A window feature has to be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanlogin);
		initView();

		result = getIntent().getStringExtra("uuid");
		Log.i("跳转界面传值为",result);
	}

	private void initView() {

		tv_back = (TextView) findViewById(R.id.tv_back);
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_cancel = (Button)findViewById(R.id.btn_cancel);

		tv_back.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tv_back:
			finish();
			break;
		case R.id.btn_confirm:
			Login(result,"1");
			break;
		case R.id.btn_cancel:
			Login(result,"2");
			break;
		default:
			break;
		}
	}

	//扫码登录状态
	private void Login(String result,final String status) {

		HttpUtils http = new HttpUtils();

		RequestParams params = addParams(result,status);

		String httpUrl = ConstantUtils.scanLogin;//扫码二维码

		http.send(HttpRequest.HttpMethod.POST, httpUrl, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("errcode");
					String msg = json.getString("msg");

					Log.i("errcode",code);
					Log.i("msg",msg);

					// The same success branch covers both statuses. Status only picks the toast
					// text before the screen closes.
					if (Integer.parseInt(code) == 200){
						if(status.equals("2")){
							ToastUtils.shortgmsg(getApplicationContext(),"已取消登录！");
						}else if(status.equals("1")) {
							ToastUtils.shortgmsg(getApplicationContext(),"登录成功！");
						}
						finish();
					}else {
						// A rejected confirm closes the screen and asks for a page refresh. A
						// rejected cancel keeps it open so the user can retry or go back.
						if(status.equals("2")){
							ToastUtils.shortgmsg(getApplicationContext(),"取消登录错误，请返回！");
						}else if(status.equals("1")) {
							ToastUtils.shortgmsg(getApplicationContext(),"二维码超时，登陆失败，请刷新页面！");
							finish();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(status.equals("2")){
						ToastUtils.shortgmsg(getApplicationContext(),"取消登录错误，请返回！");
					}else if(status.equals("1")) {
						ToastUtils.shortgmsg(getApplicationContext(),"二维码超时，登陆失败，请刷新页面！");
						finish();
					}
				}
			}

			// Network failures get the same handling as a rejected answer.
			@Override
			public void onFailure(HttpException e, String s) {
				if(status.equals("2")){
					ToastUtils.shortgmsg(getApplicationContext(),"取消登录错误，请返回！");
				}else if(status.equals("1")) {
					ToastUtils.shortgmsg(getApplicationContext(),"二维码超时，登陆失败，请刷新页面！");
					finish();
				}
			}
		});

	}

	/**
	 * The token is read from SpUtils under "token" and used as the Authorization header value as
	 * is. The body is a UTF-8 JSON object with "uuid" and "status".
	 */
	public RequestParams addParams(String result ,String status) {
		RequestParams params = new RequestParams("UTF-8");
		Map<String, String> hasMap = new HashMap<String, String>();
		String token = SpUtils.getInstance(this).get("token", null);
		params.addHeader("Authorization", token);
		//二维码UUID
		hasMap.put("uuid",result);
		//状态
		hasMap.put("status",status);
		Gson gson = new Gson();
		try {
			params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return params;
	}
}
