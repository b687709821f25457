/*
 * Deletes the app's internal cache files, all of its databases, and its external cache when
 * storage is mounted.
 */
package com.bralarel.ejianli.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 清除本应用的缓存与数据库
 */
public class DataCleanManager {

	/** 清除 /data/data/包名/cache */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	/** 清除 /data/data/包名/databases */
	public static void cleanDatabases(Context context) {
		// databaseList names every database of the app, and each one is deleted by name.
		for (String name : context.databaseList()) {
			context.deleteDatabase(name);
		}
	}

	/** 清除外部缓存（/mnt/sdcard/android/data/包名/cache） */
	public static void cleanExternalCache(Context context) {
		// Runs only when external storage is mounted. A null external cache directory is then
		// ignored by deleteFilesByDirectory.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteFilesByDirectory(context.getExternalCacheDir());
		}
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isDirectory()) {
					// Children are emptied first because File.delete fails on a non-empty
					// directory. The top directory itself is kept.
					deleteFilesByDirectory(item);
				}
				item.delete();
			}
		}
	}
}
