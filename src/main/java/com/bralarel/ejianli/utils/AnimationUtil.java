/*
 * Shows or hides the child buttons of a FloatingDraftButton with a 200 ms fade. The result of
 * isDraftable picks both the direction and the final visibility.
 */
package com.bralarel.ejianli.utils;

import android.app.Activity;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.bralarel.ejianli.view.FloatingDraftButton;

/**
 * 悬浮菜单按钮：展开或收起它的子按钮
 */
public class AnimationUtil {

	public static void slideButtons(Activity activity, FloatingDraftButton button) {
		// true fades the children in and makes them visible. false fades them out and sets them to
		// GONE.
		boolean open = button.isDraftable();
		for (FloatingActionButton child : button.getButtons()) {
			AlphaAnimation animation = open ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			animation.setDuration(200);
			child.setVisibility(open ? View.VISIBLE : View.GONE);
			child.startAnimation(animation);
		}
	}
}
