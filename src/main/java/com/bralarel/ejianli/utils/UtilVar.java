/*
 * Holds app-wide constants: folders under an ejianli directory on external storage, all built from
 * CACHE_ROOT_PATH when the class loads, and a broadcast action name.
 */
package com.bralarel.ejianli.utils;

import android.os.Environment;

/**
 * 全局变量：本地文件目录、屏幕尺寸、广播名
 */
public class UtilVar {

	/** 应用在外部存储上的根目录 */
	public static final String CACHE_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ejianli";
	/** 下载的文件 */
	public static final String FILE_PARENT_PATH = CACHE_ROOT_PATH + "/file";
	/** 模板 */
	public static final String TEMPLATE_PARENT_PATH = CACHE_ROOT_PATH + "/template";
	/** 签名图片 */
	public static final String TEMPLATE_SIGNATURE = CACHE_ROOT_PATH + "/signature";
	/** PDF 页面加载完成的广播 */
	public static final String PDF_LOAD_FINISHI = "com.bralarel.ejianli.PDF_LOAD_FINISH";

	/**
	 * These are plain static fields that read 0 until some code assigns them.
	 */
	public static int screenWidth;
	public static int screenHeight;
}
