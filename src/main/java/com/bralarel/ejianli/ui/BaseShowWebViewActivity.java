/*
 * Loads the URL from the intent into a JavaScript-enabled, zoomable WebView, using the intent's
 * title, while a progress bar tracks loading. onCreate binds the chrome client before initDatas
 * calls loadUrl, so progress is reported from the first load on.
 */
package com.bralarel.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bralarel.R;

public class BaseShowWebViewActivity extends BaseActivity {

	private WebView wv;
	private ProgressBar pb;
	private String url;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_webview);
		fetchIntent();
		bindViews();
		bindListeners();
		initDatas();
	}

	private void bindViews() {
		pb = (ProgressBar) findViewById(R.id.pb_base_webview);
		wv = (WebView) findViewById(R.id.wv_base_webview);
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
	}

	private void initDatas() {
		setBaseTitle(title);
		WebSettings setting = wv.getSettings();
		setting.setJavaScriptEnabled(true);// 设置支持JS
		wv.loadUrl(url);
		// Webview的缩放
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		setting.setUseWideViewPort(true);
	}

	private void bindListeners() {
		wv.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; on any lower value it is shown again if hidden, so
				// later page loads inside the WebView bring it back.
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				} else {
					if (View.GONE == pb.getVisibility()) {
						pb.setVisibility(View.VISIBLE);
					}
					pb.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
