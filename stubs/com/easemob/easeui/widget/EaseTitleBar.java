// Small working replacement of EaseMob chat 2.x / EaseUI for this project: a title bar built in code (back text, title, right image with its word).
package com.easemob.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EaseTitleBar extends RelativeLayout {

	private final TextView leftView;
	private final TextView titleView;
	private final LinearLayout rightLayout;
	private final ImageView rightImage;

	public EaseTitleBar(Context context) {
		super(context);
		int pad = dp(10);
		setBackgroundColor(0xFF1565C0);

		leftView = new TextView(context);
		// The left side here is text, where EaseUI's title bar shows an image; this stub has no
		// setLeftImageResource.
		leftView.setText("返回");
		leftView.setTextColor(Color.WHITE);
		leftView.setGravity(Gravity.CENTER_VERTICAL);
		leftView.setPadding(pad, 0, pad, 0);
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(leftView, leftParams);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(18);
		titleView.setSingleLine(true);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);

		rightLayout = new LinearLayout(context);
		rightLayout.setGravity(Gravity.CENTER_VERTICAL);
		rightImage = new ImageView(context);
		rightImage.setPadding(pad, pad, pad, pad);
		rightLayout.addView(rightImage, new LinearLayout.LayoutParams(dp(48), LinearLayout.LayoutParams.MATCH_PARENT));
		TextView rightWord = new TextView(context);
		rightWord.setText("更多");
		rightWord.setTextColor(Color.WHITE);
		rightWord.setPadding(0, 0, pad, 0);
		rightLayout.addView(rightWord);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(rightLayout, rightParams);
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public String getTitle() {
		return titleView.getText().toString();
	}

	public void setRightImageResource(int resId) {
		rightImage.setImageResource(resId);
	}

	public void setRightLayoutClickListener(View.OnClickListener listener) {
		rightLayout.setOnClickListener(listener);
	}

	public void setLeftLayoutClickListener(View.OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}

	public void setLeftLayoutVisibility(int visibility) {
		leftView.setVisibility(visibility);
	}
}
