package com.bralarel.ejianli.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null、空串或 "null" 都算空 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0 || "null".equals(str.trim());
	}

	/** 全部由数字组成 */
	public static boolean isAllInteger(String str) {
		return str != null && str.matches("\\d+");
	}

	/** 文件名（去掉路径与扩展名） */
	public static String getHtmlName(String path) {
		if (path == null) {
			return "";
		}
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
