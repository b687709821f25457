/*
 * Sends messages to android.util.Log at error and info level, passing a null message as the text
 * "null".
 */
package com.bralarel.ejianli.utils;

import android.util.Log;

/**
 * 日志输出
 */
public class UtilLog {

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
