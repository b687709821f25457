/*
 * Makes the status bar transparent and lets the activity's layout extend underneath it. This
 * happens only on Lollipop and later; older versions are left untouched.
 */
package com.bralarel.ejianli.ui.dailymanager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 状态栏透明，内容延伸到状态栏下
 */
public class StatusBarUtil {

	public static void setImgTransparent(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// The translucent flag must be cleared, otherwise the system draws its own scrim and
			// setStatusBarColor has no visible effect.
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			// The window must draw the system bar backgrounds itself for the colour set on the
			// next line to apply.
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
		}
	}
}
