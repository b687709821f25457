package com.bralarel.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bralarel.R;
import com.bralarel.ejianli.bean.SignatureInfo;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.utils.UtilVar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  模板展示页面有编辑权限
 * */
public class BaseTemplateShowActivity extends BaseActivity {
	private String url;
	private String title;
	private String template_id;
	private ProgressBar pb;
	private WebView wv;
	private WebSettings setting;
	/**
	 * Request code for BaseSignatureActivity, matched in onActivityResult.
	 */
	private static int TO_SIGNATURE = 1;
	/**
	 * The signature image currently in use. It is set from the template's default file, from
	 * BaseSignatureActivity's result or from a timestamped download, and is returned to the caller
	 * by showHTML.
	 */
	private String path;
	private String htmlPath;
	private String prefix;
    /**
     * Set by the page's alert and read by showHTML, which only writes and finishes when it is
     * true, then clears it.
     */
    private boolean isSaved = false;
	private boolean isEditable=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_webview);
		
		// fetchIntent and bindViews must run before initDatas, which needs url, template_id,
		// prefix and wv.
		fetchIntent();
		bindViews();
		initDatas();
		getDatas();
	}

	@Override
	public void onReloadClick() {
		super.onReloadClick();
		getDatas();
	}

	private void bindViews() {
		pb = (ProgressBar) findViewById(R.id.pb_base_webview);
		wv = (WebView) findViewById(R.id.wv_base_webview);
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
		template_id = intent.getStringExtra("template_id");
		prefix = intent.getStringExtra("prefix");
		isEditable=intent.getBooleanExtra("isEditable",true);
	}

	private void initDatas() {
		setBaseTitle(title);
		if (StringUtil.isNullOrEmpty(prefix)) {
			// For example, template_id "12" with no prefix extra gives "5_12_".
			prefix = "5_" + template_id + "_";
		}
		// Because the name depends only on prefix and the URL, reopening the same template finds
		// this file and reuses it instead of downloading.
		htmlPath = UtilVar.TEMPLATE_PARENT_PATH + "/" + prefix
				+ StringUtil.getHtmlName(url);
		
		final MyJavaScript js = new MyJavaScript();
		setting = wv.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		setting.setUseWideViewPort(true);
		wv.addJavascriptInterface(js, "HTMLOUT");
		wv.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				//保存操作
				//签名操作
				boolean isOverriden=true;
				// Both page commands are matched by the end of the requested URL.
				if (url.endsWith("openSignature")) {
                    //是否可以编辑
					if (isEditable){
						getSignature();
					}
				} else if (url.endsWith("objc://")) {
                    //获得源代码
					if (isEditable){
						// Sends the html element's innerHTML, wrapped in head tags, to showHTML;
						// that method closes the activity only if isSaved is already true.
						wv.loadUrl("javascript:window.HTMLOUT.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
					}else {
						finish();
					}

				}else {
					// Any other URL gets the default handling.
					isOverriden= super.shouldOverrideUrlLoading(view, url);
				}

				return isOverriden;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {

			}
		});

		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
                // Exact match on the alert text; the alert is still shown through super.
                if ("已保存".equals(message)) {
                    isSaved = true;
                }
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is hidden at 100 and shown again with the current value for any lower
				// progress.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					if (View.VISIBLE != pb.getVisibility()) {
						pb.setVisibility(View.VISIBLE);
					}
					pb.setProgress(newProgress);
				}

				super.onProgressChanged(view, newProgress);
			}
		});
	}

	private void getDatas() {

		HttpUtils httpUtils = new HttpUtils();

		File file = new File(UtilVar.TEMPLATE_PARENT_PATH);
		// The parent directory must exist before the download can write htmlPath.
		Util.mkDirs(file.getAbsolutePath());
		file = new File(htmlPath);
		// Only a missing file is downloaded, so a cached copy keeps names already filled in and
		// any HTML saved by showHTML.
		if (!file.exists()) {
			loadStart();
			httpUtils.download(url, htmlPath, true, false,
					new RequestCallBack<File>() {

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							loadSuccess();
							initPage();
							// The default signature file for this template; it is injected only if
							// it exists on disk.
							path = UtilVar.TEMPLATE_SIGNATURE + "/"
									+ "signatureImg" + template_id + ".png";
							final String filePath = "file://" + path;
							final File signatureFile = new File(path);
							// Queued on the WebView's thread so addSignature is requested after
							// initPage has started loading the page.
							wv.post(new Runnable() {

								@Override
								public void run() {
									if (signatureFile.exists()) {
										wv.loadUrl("javascript:addSignature('"
												+ filePath + "')");
									}
								}
							});
						}

						@Override
						public void onStart() {

						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							UtilLog.e("tag", error + "下载html错误" + msg);
							// Removes the partial file, which would otherwise be treated as a
							// cached template on the next getDatas.
							new File(htmlPath).delete();
							loadNonet();
						}
					});
		} else {
			initPage();
			path = UtilVar.TEMPLATE_SIGNATURE + "/" + "signatureImg"
					+ template_id + ".png";
			final String filePath = "file://" + path;
			final File signatureFile = new File(path);
			wv.post(new Runnable() {

				@Override
				public void run() {
					if (signatureFile.exists()) {
						wv.loadUrl("javascript:addSignature('" + filePath + "')");
					}
				}
			});
		}

	}

	/**
	 * Edits the cached HTML in place and then loads it. For each of the two quoted markers, it
	 * works on the text after the first occurrence, up to the next ">".
	 */
	private void initPage() {
		SpUtils sp = SpUtils.getInstance(context);
		// HTML-encoded so that characters such as <, & and " in the stored names cannot break the
		// markup.
		String userName = TextUtils.htmlEncode(sp.getString("user_name", ""));
		String projectName = TextUtils.htmlEncode(sp.getString("proname", ""));
		try {
			String htmlStr = Util.readFile(htmlPath);
			String sign = "\"project_name\"";
			String usersign = "\"signature\"";
			String[] split;
			String str1;
			String str2;
			String valueStr;
			if (htmlStr.contains(sign)) {
				split = htmlStr.split(sign);
				String repacleStr = split[1];
				// str1 is the rest of the tag before its ">", and str2 starts at that ">".
				int signindex = repacleStr.indexOf(">");
				str1 = repacleStr.substring(0, signindex);

				str2 = repacleStr.substring(signindex, repacleStr.length());
				// With no value attribute, a tag with "type" gets one appended. For example,
				// id="project_name" type="text"> gives str1 type="text", which becomes type="text"
				// value="Name". Otherwise the name is inserted as element text, but only if the
				// text before the next "<" is empty.
				if (!str1.contains("value")) {
					if (str1.contains("type")) {
						str1 = str1 + "  value=\"" + projectName + "\"";
						htmlStr = split[0] + sign + str1 + str2;
					} else {
						// For example, <td id="project_name"></td> gives str2 "></td>" and an
						// empty valueStr, producing <td id="project_name">Name</td>.
						int index = str2.indexOf("<");
						valueStr = str2.substring(1, index);
						if (StringUtil.isNullOrEmpty(valueStr)) {
							htmlStr = split[0] + sign + str1 + ">" + projectName
									+ str2.substring(1, str2.length());
						}
					}
				} else {
					// An empty value="" is treated like a missing value. A typed tag gets value
					// replaced, and other tags get the same empty-text check.
					if (str1.contains("value=\"\"")) {
						if (str1.contains("type")) {
							str1 = str1.replace("value=\"\"", "value=\""
									+ projectName + "\"");
							htmlStr = split[0] + sign + str1 + str2;
						} else {
							int index = str2.indexOf("<");
							valueStr = str2.substring(1, index);
							if (StringUtil.isNullOrEmpty(valueStr)) {
								htmlStr = split[0] + sign + str1 + ">"
										+ projectName
										+ str2.substring(1, str2.length());
							}
						}
					} else {
						// A non-empty value on a tag without "type" still gets the name inserted
						// before any existing text; a typed tag with a value is left unchanged.
						if (!str1.contains("type")) {
							htmlStr = split[0] + sign + str1 + ">"
									+ projectName
									+ str2.substring(1, str2.length());
						}
					}
				}
			}
			// The same rules apply to the "signature" marker using the user name.
			if (htmlStr.contains(usersign)) {
				split = htmlStr.split(usersign);
				String repacleStr = split[1];
				int signindex = repacleStr.indexOf(">");
				str1 = repacleStr.substring(0, signindex);
				str2 = repacleStr.substring(signindex, repacleStr.length());
				if (!str1.contains("value")) {
					if (str1.contains("type")) {
						str1 = str1 + "  value=\"" + userName + "\"";
						htmlStr = split[0] + usersign + str1 + str2;
					} else {
						int index = str2.indexOf("<");
						valueStr = str2.substring(1, index);
						if (StringUtil.isNullOrEmpty(valueStr)) {
							htmlStr = split[0] + usersign + str1 + ">"
									+ userName
									+ str2.substring(1, str2.length());
						}
					}
				} else {
					if (str1.contains("value=\"\"")) {
						if (str1.contains("type")) {
							str1 = str1.replace("value=\"\"", "value=\""
									+ userName + "\"");
							htmlStr = split[0] + usersign + str1 + str2;
						} else {
							int index = str2.indexOf("<");
							valueStr = str2.substring(1, index);
							if (StringUtil.isNullOrEmpty(valueStr)) {
								htmlStr = split[0] + usersign + str1 + ">"
										+ userName
										+ str2.substring(1, str2.length());
							}
						}
					} else {
						if (!str1.contains("type")) {
							htmlStr = split[0] + usersign + str1 + ">"
									+ userName
									+ str2.substring(1, str2.length());
						}
					}
				}
			}
			// The filled HTML overwrites the cache file, so later opens start from it.
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(htmlPath)));
			BufferedReader br;
			int len;
			char[] array = new char[2048];
			br = new BufferedReader(new StringReader(htmlStr));
			while ((len = br.read(array)) != -1) {
				bw.write(array, 0, len);
			}
			bw.flush();
			bw.close();
		} catch (Exception e) {
			// Any failure here, such as an unreadable file or a marker with no following ">",
			// skips the write, but the page is still loaded below.
			e.printStackTrace();
		}
		loadSuccess();
		wv.loadUrl("file://" + htmlPath);
	}

	class MyJavaScript {

		public MyJavaScript() {

		}

		/**
		 * Called from page JavaScript through the HTMLOUT bridge, which WebView runs on its own
		 * thread rather than the main thread.
		 */
		@JavascriptInterface
		public void showHTML(String html) {
			try {
				Log.e("imm", html);
				Log.e("tag", "得到的字符串的个数" + html.length());
                // Without a prior save alert the HTML is ignored and the activity stays open.
                if (isSaved) {
                    try {
                        BufferedWriter bw = new BufferedWriter(
                                new OutputStreamWriter(new FileOutputStream(htmlPath)));
                        char[] array = new char[2048];
                        int len;
                        BufferedReader br = new BufferedReader(new StringReader(html));
                        while ((len = br.read(array)) != -1) {
                            bw.write(array, 0, len);
                        }

                        bw.flush();
                        bw.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed write clears the flag and returns without setting a result or
                        // finishing.
                        isSaved = false;
                        return;
                    }
                    isSaved = false;
                    // The caller receives both the signature image path and the saved HTML path.
                    Intent intent = new Intent();
                    intent.putExtra("path", path);
                    intent.putExtra("htmlPath", htmlPath);
                    setResult(RESULT_OK, intent);
                    finish();
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == TO_SIGNATURE && resultCode == RESULT_OK) {
			// The path chosen in BaseSignatureActivity. Opening a stream checks that the file is
			// readable; if it is not, IOException skips the injection.
			path = data.getStringExtra("path");
			try {
				FileInputStream is = new FileInputStream(path);
				is.close();
				final String filePath = "file://" + path;
				UtilLog.e("tag", filePath);
				wv.post(new Runnable() {

					@Override
					public void run() {
						wv.loadUrl("javascript:addSignature('" + filePath + "')");
					}
				});
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Asks the server for the user's stored signature. A failed request or an empty URL opens
	 * BaseSignatureActivity for a new one; otherwise the image is downloaded and passed to the
	 * page.
	 */
	private void getSignature() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String token = SpUtils.getInstance(this).getString("token", "");
		// The saved token is sent as the Authorization header, empty if none is stored.
		params.addHeader("Authorization", token);
		httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Intent intent = new Intent(context,
								BaseSignatureActivity.class);
						intent.putExtra("template_id", template_id);
						startActivityForResult(intent, TO_SIGNATURE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i("getUserSignature", responseInfo.result.toString());
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							String errcode = jsonObject.getString("errcode");
							String msg = jsonObject.getString("msg");
							// A code other than "200" only shows a toast, and no signature screen
							// opens.
							if (errcode.equals("200")) {
								SignatureInfo signature = JsonUtils.ToGson(msg,
										SignatureInfo.class);
								HttpUtils httpUtils = new HttpUtils();
								if (StringUtil.isNullOrEmpty(signature
										.getSignature())) {
									Intent intent = new Intent(
											context,
											BaseSignatureActivity.class);
									intent.putExtra("template_id", template_id);
									startActivityForResult(intent,
											TO_SIGNATURE);
								} else {
									// A new timestamped name is used for each download, so earlier
									// signature files are not overwritten.
									path = UtilVar.TEMPLATE_SIGNATURE + "/"
											+ System.currentTimeMillis()
											+ ".png";
									File file = new File(path);
									if (file.exists()) {
										file.delete();
									}
									httpUtils
											.download(
													signature.getSignature(),
													path,
													true,
													false,
													new RequestCallBack<File>() {

														@Override
														public void onSuccess(
																ResponseInfo<File> responseInfo) {
															try {
																// A readable-file check, as in onActivityResult,
																// before addSignature is called.
																FileInputStream is = new FileInputStream(
																		path);
																is.close();
																final String filePath = "file://"
																		+ path;
																UtilLog.e(
																		"tag",
																		filePath);
																wv.post(new Runnable() {

																	@Override
																	public void run() {
																		wv.loadUrl("javascript:addSignature('"
																				+ filePath
																				+ "')");
																	}
																});
															} catch (IOException e) {
																e.printStackTrace();
															}

														}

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
															Log.e("TAG",
																	"BaseSignatureManage下载失败==");
															Intent intent = new Intent(
																	context,
																	BaseSignatureActivity.class);
															intent.putExtra(
																	"template_id",
																	template_id);
															startActivityForResult(
																	intent,
																	TO_SIGNATURE);
															// Cleared so the failed download location is not
															// returned by showHTML unless BaseSignatureActivity
															// supplies a new path.
															path ="";
														}
													});
								}
							} else {
								ToastUtils.shortgmsg(context, "请求失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
