/*
 * Small null-tolerant string checks, and a helper that returns the part of a path after its last
 * slash.
 */
package com.bralarel.ejianli.utils;

/**
 * 字符串工具
 */
public class StringUtil {

	/** null 或空串（只有空白也算空） */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 全部由数字组成 */
	public static boolean isAllInteger(String str) {
		return str != null && str.matches("\\d+");
	}

	/** 地址中的文件名（最后一个 / 之后的部分） */
	public static String getHtmlName(String path) {
		if (path == null) {
			return "";
		}
		// With no slash, lastIndexOf gives -1, so the whole string comes back; a trailing slash
		// gives an empty string.
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
