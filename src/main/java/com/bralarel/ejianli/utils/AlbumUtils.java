/*
 * Turns a gallery or camera result Intent into a local image file path, or null when that fails.
 * getAlbumPath returns the path directly for a file URI. Otherwise it asks MediaStore for the DATA
 * column, and if that gives nothing it copies the content into the cache directory. getPhoto saves
 * a returned bitmap as a cache JPEG, or falls back to getAlbumPath when there is none.
 */
package com.bralarel.ejianli.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册 / 相机返回的图片路径
 */
public class AlbumUtils {

	/** 从相册选取的图片：返回本地文件路径 */
	public static String getAlbumPath(Intent data, Context context) {
		Uri uri = data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
			// moveToFirst is false for an empty cursor. A missing or null DATA value also falls
			// through to copying the content.
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// Query errors are only logged, and the method still tries copyToCache.
			UtilLog.e("AlbumUtils", e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return copyToCache(uri, context);
	}

	/** 相机拍摄的照片：有返回图片时保存为文件，否则同相册 */
	public static String getPhoto(Intent data, Context context) {
		// When the camera returns a bitmap, it is in the "data" extra.
		Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
		if (bitmap == null) {
			return getAlbumPath(data, context);
		}
		// Cache files are named after the current milliseconds, so two saves in the same
		// millisecond write to the same file.
		File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// Written as a JPEG at quality 90.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			UtilLog.e("AlbumUtils", e.toString());
			return null;
		}
	}

	private static String copyToCache(Uri uri, Context context) {
		File file = new File(context.getCacheDir(), System.currentTimeMillis() + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			UtilLog.e("AlbumUtils", e.toString());
			return null;
		} finally {
			Util.closeQuietly(in);
			Util.closeQuietly(out);
		}
	}
}
