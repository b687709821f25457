/*
 * Shows the signature stored on the server for the current user and lets the caller take a local
 * copy of it. onCreate picks a local PNG path named by timestamp, and each onResume (and each
 * reload click) calls getData. getData requests the signature record, downloads the image it
 * points to into that path and displays it. The right button returns that path to the calling
 * activity as the "path" result extra.
 */
package com.bralarel.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.bralarel.R;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilVar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ============签名管理===============
 */
public class BaseSignatureManageActivity extends BaseActivity {
	private ImageView iv_auth;
	private String token;
	/**
	 * Chosen once in initDatas and kept for the activity's lifetime, so every resume downloads
	 * into the same file.
	 */
	private String htmlPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_sign_manage);
		setBaseTitle(getString(R.string.signature_management));
		fetchIntent();
		bindViews();
		// htmlPath must be set here, before onResume first calls getData, because the download
		// callbacks read it.
		initDatas();
	}

	@Override
	public void onRight1Click() {
		super.onRight1Click();
		Intent intent = new Intent();
		// The result carries htmlPath as set in initDatas, whether or not a download has
		// completed.
		intent.putExtra("path", htmlPath);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initDatas() {
		// For example, a clock value of 1700000000000 gives TEMPLATE_SIGNATURE +
		// "/1700000000000.png".
		htmlPath = UtilVar.TEMPLATE_SIGNATURE + "/"
				+ System.currentTimeMillis() + ".png";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate as well, so the first fetch happens here and each return to the
		// screen fetches again.
		getData();
	}

	private void getData() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		Util.putRequestParamsHeader(this, params);
		// Shows the loading state, which ends in loadNonet, loadNoData or loadSuccess depending on
		// the branch below.
		loadStart();
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadNonet();
						ToastUtils.shortgmsg(context,
								getString(R.string.net_error));
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("getUserSignature", responseInfo.result.toString());
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// getString throws JSONException when a key is absent; the catch below
							// turns that into the no-network view.
							String errcode = jsonObject.getString("errcode");
							String msg = jsonObject.getString("msg");
							// Success is the string "200"; any other code is shown through
							// shortErrorMsg.
							if (errcode.equals("200")) {
								// The "msg" value is itself JSON, parsed into the nested
								// SignatureInfo whose only field is the image URL.
								SignatureInfo signature = JsonUtils.ToGson(msg,
										SignatureInfo.class);
								HttpUtils httpUtils = new HttpUtils();
								// A null or empty URL means no signature is stored, so the empty
								// view is shown and nothing is downloaded.
								if (StringUtil.isNullOrEmpty(signature
										.getSignature())) {
									loadNoData();
								} else {
									File file = new File(htmlPath);
									// The download is called with resume enabled, so an older file
									// is removed first so that the download starts from an empty
									// file and does not resume onto an existing one.
									if (file.exists()) {
										file.delete();
									}
									httpUtils
											.download(
													signature.getSignature(),
													htmlPath,
													true,
													false,
													new RequestCallBack<File>() {

														@Override
														public void onStart() {

														}

														@Override
														public void onLoading(
																long total,
																long current,
																boolean isUploading) {

														}

														@Override
														public void onFailure(
																HttpException error,
																String msg) {
															Log.i("sign", msg);
															ToastUtils
																	.shortgmsg(
																			context,
																			getString(R.string.download_failed));
															loadNonet();
														}

														@Override
														public void onSuccess(
																ResponseInfo<File> responseInfo) {
															loadSuccess();
															setRight1Text(getString(R.string.ok));
															ImageLoader
																	.getInstance()
																	.displayImage(
																			"file://"
																					+ htmlPath,
																			iv_auth);
														}
													});
								}
							} else {
								loadNonet();
								ToastUtils.shortErrorMsg(context, errcode);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							loadNonet();
						}
					}
				});
	}
	
	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getData();
	}

	private void bindViews() {
		iv_auth = (ImageView) findViewById(R.id.iv_auth);
	}

	private void fetchIntent() {
		// Read with a null default.
		token = SpUtils.getInstance(context).get("token", null);
	}

	/**
	 * Gson target for the "msg" payload.
	 */
	private class SignatureInfo {
		private String signature;

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}
	}
}
