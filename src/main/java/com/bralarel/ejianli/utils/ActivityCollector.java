/*
 * Keeps a static list of open activities so that finishAll can finish them all together.
 */
package com.bralarel.ejianli.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出登录时一并关闭
 */
public class ActivityCollector {

	/**
	 * Holds activities until they are removed. Duplicates are allowed, and each remove call drops
	 * one entry.
	 */
	private static final List<Activity> activities = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public static void finishAll() {
		// The loop runs over a copy, so a removeActivity call made while activities finish cannot
		// change the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
