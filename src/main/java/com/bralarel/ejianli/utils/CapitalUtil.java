/*
 * Converts an int to Chinese numeral text for values up to 99 and leaves larger values as decimal
 * digits.
 */
package com.bralarel.ejianli.utils;

/**
 * 数字转中文（用于“第几周”）
 */
public class CapitalUtil {

	private static final String[] DIGITS = {"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

	public static String toChinese(int number) {
		if (number < 10) {
			// Negative numbers become 零.
			return DIGITS[Math.max(number, 0)];
		}
		if (number < 100) {
			int tens = number / 10;
			int ones = number % 10;
			// A leading 1 in the tens is dropped and a 0 in the ones is omitted, so 15 gives 十五,
			// 20 gives 二十 and 35 gives 三十五.
			return (tens == 1 ? "" : DIGITS[tens]) + "十" + (ones == 0 ? "" : DIGITS[ones]);
		}
		return String.valueOf(number);
	}
}
