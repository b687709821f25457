// Small working replacement of EaseMob chat 2.x / EaseUI for this project: a title bar built in code (back text, title, right image).
package com.easemob.easeui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class EaseTitleBar extends RelativeLayout {

	private final TextView leftView;
	private final TextView titleView;
	private final FrameLayout rightLayout;
	private final ImageView rightImage;

	public EaseTitleBar(Context context) {
		super(context);
		int pad = dp(10);
		setBackgroundColor(0xFF1565C0);

		leftView = new TextView(context);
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

		rightLayout = new FrameLayout(context);
		rightImage = new ImageView(context);
		rightImage.setPadding(pad, pad, pad, pad);
		rightLayout.addView(rightImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		LayoutParams rightParams = new LayoutParams(dp(48), LayoutParams.MATCH_PARENT);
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
