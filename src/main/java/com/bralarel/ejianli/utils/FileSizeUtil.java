/*
 * Adds up the size of a file or of a whole directory tree and formats it with a B, KB, MB or GB
 * unit.
 */
package com.bralarel.ejianli.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {

	/** 文件或文件夹的大小，自动选 B/KB/MB/GB */
	public static String getAutoFileOrFilesSize(String filePath) {
		return formatFileSize(sizeOf(new File(filePath)));
	}

	private static long sizeOf(File file) {
		if (file.isDirectory()) {
			long size = 0;
			File[] children = file.listFiles();
			// listFiles returns null when the directory cannot be read, and it then counts as zero
			// bytes.
			if (children != null) {
				for (File child : children) {
					size += sizeOf(child);
				}
			}
			return size;
		}
		return file.exists() ? file.length() : 0;
	}

	private static String formatFileSize(long size) {
		// Formats with two decimals. 1536 bytes gives "1.50KB", and the unit thresholds keep every
		// value at 1 or more.
		DecimalFormat df = new DecimalFormat("#.00");
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}
}
