/*
 * Converts between JSON text and objects, using a new Gson with default settings on each call.
 */
package com.bralarel.ejianli.utils;

import com.google.gson.Gson;

/**
 * JSON 与对象互转
 */
public class JsonUtils {

	public static <T> T ToGson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}

	public static String toJSonStr(Object object) {
		return new Gson().toJson(object);
	}
}
