/*
 * A lazily created single instance whose getSelling passes the text to PinYinUtils.getPinYin.
 */
package com.bralarel.ejianli.utils;

/**
 * 汉字转拼音，用于按字母排序
 */
public class CharacterParser {

	private static CharacterParser instance;

	public static CharacterParser getInstance() {
		if (instance == null) {
			instance = new CharacterParser();
		}
		return instance;
	}

	/** 整句转拼音（非汉字原样保留） */
	public String getSelling(String chs) {
		return PinYinUtils.getPinYin(chs);
	}
}
