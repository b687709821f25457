/*
 * Receives WeChat SDK callbacks for a login request and turns a successful authorization into user
 * data. On success, the returned auth code is exchanged for an access token and openid. A second
 * request then fetches the profile, and a WXEvent carrying the openid and nickname is posted on
 * the default EventBus. App id and secret come from the application's meta-data keys WX_ID and
 * WX_SECRET, which onCreate reads before creating the IWXAPI that onNewIntent reuses. Every
 * failure path finishes the activity: cancel, denial, other error codes, HTTP failures and JSON
 * errors.
 */
package com.bralarel.ceshi.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.bralarel.ejianli.bean.WXEvent;
import com.bralarel.ejianli.utils.UtilLog;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	private BaseResp resp = null;
	/**
	 * Overwritten by getWxId; the initial value survives only if the package lookup throws.
	 */
	private String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Template whose APPID, SECRET and CODE tokens are replaced by getCodeRequest with URL-encoded
	 * values.
	 */
	private String GetCodeRequest =
			"https://api.weixin.qq.com/sns/oauth2/access_token?appid=APPID&secret=SECRET&code=CODE&grant_type=authorization_code";
	/**
	 * Template whose ACCESS_TOKEN and OPENID tokens are replaced by getUserInfo(String, String).
	 */
	private String GetUserInfo =
			"https://api.weixin.qq.com/sns/userinfo?access_token=ACCESS_TOKEN&openid=OPENID";

	private String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 从 meta-data 读取微信 AppID 和 AppSecret
		getWxId();
		// Must follow getWxId so the api is registered with the app id read from meta-data.
		api = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
		// Dispatches the launching intent to onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
	}

	/**
	 * If the package lookup fails, both credential fields keep their initial values and only the
	 * stack trace is printed.
	 */
	private void getWxId() {
		ApplicationInfo appInfo;
		try {
			appInfo = this.getPackageManager().getApplicationInfo(
					getPackageName(), PackageManager.GET_META_DATA);
			WX_APP_ID = appInfo.metaData.getString("WX_ID");
			WX_APP_SECRET = appInfo.metaData.getString("WX_SECRET");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("TAG", "errCode" + resp.errCode + resp.errStr);
		String result;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = "success";
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			// In the ERR_OK case the response is cast to SendAuth.Resp; its code is the one-time
			// value exchanged for a token below.
			String code = ((SendAuth.Resp) resp).code;

			String get_access_token = getCodeRequest(code);
			HttpUtils httpUtils = new HttpUtils();
			RequestParams params = new RequestParams();
			// The params are empty, so every argument travels in the query string. The activity
			// stays open until one of the callbacks finishes it.
			httpUtils.send(HttpRequest.HttpMethod.POST, get_access_token, params,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

							UtilLog.e("tag", msg.toString());
							finish();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {

							try {
								JSONObject json = new JSONObject(responseInfo.result);
								if (!json.equals("")) {

									// A missing access_token or openid key throws JSONException,
									// which ends the flow in the catch block.
									String access_token = json
											.getString("access_token");
									String openid = json.getString("openid");

									String get_user_info_url = getUserInfo(
											access_token, openid);

									// Finishing is deferred to the callbacks of this second
									// request.
									getUserInfo(get_user_info_url);

								}
							} catch (JSONException e) {
								e.printStackTrace();
								finish();
							}

						}

					});

			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = "cancel";
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = "reject";
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			result = "back";
			Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}

	/**
	 * Second step of the login; only its success path publishes the login result to EventBus
	 * subscribers.
	 */
	private void getUserInfo(String user_info_url) {

		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		httpUtils.send(HttpRequest.HttpMethod.POST, user_info_url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

						UtilLog.e("tag", msg.toString());
						finish();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						UtilLog.e("tag2", responseInfo.result.toString());

						try {
							JSONObject json = new JSONObject(responseInfo.result);
							if (!json.equals("")) {
								String openid = json.getString("openid");
								String nickname = json.getString("nickname");
								json.getString("headimgurl");

								EventBus.getDefault().post(
										new WXEvent(openid, nickname));

								finish();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							finish();
						}

					}
				});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
		finish();
	}

	/**
	 * Tokens are replaced one after another; URLEncoder turns a code such as "a b" into "a+b".
	 */
	private String getCodeRequest(String code) {
		String request = GetCodeRequest.replace("APPID",
				urlEnodeUTF8(WX_APP_ID));

		request = request.replace("SECRET",
				urlEnodeUTF8(WX_APP_SECRET));

		request = request.replace("CODE", urlEnodeUTF8(code));
		return request;
	}

	private String getUserInfo(String access_token, String openid) {

		String request = GetUserInfo.replace("ACCESS_TOKEN",
				urlEnodeUTF8(access_token));

		request = request.replace("OPENID", urlEnodeUTF8(openid));

		return request;
	}

	/**
	 * If encoding throws, the input string is returned unchanged.
	 */
	private String urlEnodeUTF8(String str) {
		String result = str;
		try {
			result = URLEncoder.encode(str, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
