package com.bralarel.ejianli.base.project;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.bralarel.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowBigImage extends Activity {

	@ViewInject(R.id.iv_big_imageview)
	private ImageView iv_big_imageview;

	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_big_image);
		ViewUtils.inject(this, this);
		String url = getIntent().getStringExtra("url");
		// The prefix test also matches "https", so every web URL takes this branch.
		if (url.startsWith("http")) {
			// 网络图片
			bitmapUtils = new BitmapUtils(getApplicationContext());
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.notpivture);
			bitmapUtils.display(iv_big_imageview, url);
		} else {
			// 本地图片
			ImageLoader.getInstance().displayImage("file://" + url, iv_big_imageview);
		}

	}

	/**
	 * The first touch event reaching the activity, such as the initial press, ends it; returning
	 * true consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
