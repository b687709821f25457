/*
 * Shows the page named by the "url" extra in a WebView with JavaScript and zoom turned on, and
 * uses the "title" extra as the screen title. onCreate sets the layout, reads the extras, binds
 * the views, attaches the progress listener and only then loads the page, so progress updates from
 * that load reach the bar. The bar is hidden once loading reaches 100.
 */
package com.bralarel.ejianli.ui.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;

/**
 * 网页跳转
 */
public class GanTeShowWebViewActivity extends BaseActivity {

	private WebView wv;
	private ProgressBar pb;
	private String url;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setViewTitleAndLoad(R.layout.base_webview);
		// Extras are read before initDatas, which needs both url and title.
		fetchIntent();
		bindViews();
		// The progress client is attached before initDatas calls loadUrl, so the first page's
		// progress is reported.
		bindListeners();
		initDatas();
	}

	private void bindViews() {
		this.pb = (ProgressBar) findViewById(R.id.pb_base_webview);
		this.wv = (WebView) findViewById(R.id.wv_base_webview);
	}

	private void fetchIntent() {
		Intent intent = getIntent();
		url = intent.getStringExtra("url");
		title = intent.getStringExtra("title");
	}

	private void initDatas() {
		setBaseTitle(title);
		WebSettings setting = wv.getSettings();
		setting.setJavaScriptEnabled(true);
		wv.loadUrl(url);

		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		setting.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		// A wide viewport lets pages lay out at their own width, which the zoom controls above
		// then scale.
		setting.setUseWideViewPort(true);
	}

	private void bindListeners() {
		this.wv.setWebChromeClient(new WebChromeClient() {
			// At 100 the bar is removed from layout. Below 100 it is made visible if it is not
			// already visible, then updated.
			public void onProgressChanged(WebView view, int newProgress) {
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

	

}
