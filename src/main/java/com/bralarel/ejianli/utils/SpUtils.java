/*
 * Wraps one private SharedPreferences file in a process-wide singleton that stores strings. save
 * keeps strings as they are and turns other objects into Gson JSON, and the getters read values
 * back with a default. Every write uses commit, so the change is on disk before the call returns.
 */
package com.bralarel.ejianli.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 本地配置（SharedPreferences）
 */
public class SpUtils {

	/** SMSSDK 的 AppKey / AppSecret（占位值，真实值不在代码中） */
	public static final String APPKEY = "placeholder";
	public static final String APPSECRET = "placeholder";
	/** 崩溃记录：下次启动时上传 */
	public static final String ERR_TYPE = "err_type";
	public static final String ERR_MSG = "err_msg";
	public static final String ERR_CODE = "err_code";
	/** 本地保存的签名 */
	public static final String SIGNATURE = "signature";

	private static final String NAME = "ejianli";
	private static SpUtils instance;
	private final SharedPreferences sp;

	private SpUtils(Context context) {
		sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized SpUtils getInstance(Context context) {
		// The cached instance is rebuilt if the application context returns a different
		// preferences object from the cached one.
		if (instance == null || instance.sp != context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)) {
			instance = new SpUtils(context);
		}
		return instance;
	}

	/** 字符串原样保存，其它对象保存为 JSON */
	public void save(String key, Object value) {
		// A null value is stored as a null string, which SharedPreferences treats as removing the
		// key.
		String text = value == null || value instanceof String ? (String) value : new Gson().toJson(value);
		sp.edit().putString(key, text).commit();
	}

	public String get(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void remove(String key) {
		sp.edit().remove(key).commit();
	}

	public void clear() {
		sp.edit().clear().commit();
	}
}
