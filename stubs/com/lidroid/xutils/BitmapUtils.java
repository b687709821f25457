// A small working replacement of xUtils 2 for this project: shows images through Universal-Image-Loader.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;

public class BitmapUtils {

    private int loadingImage;
    private int loadFailedImage;
    private Bitmap.Config bitmapConfig;

    public BitmapUtils(Context context) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    /**
     * The cache sizes apply when this is the first use of the loader; an empty diskCachePath
     * keeps the loader's own cache folder.
     */
    public BitmapUtils(Context context, String diskCachePath, float memoryCacheSizePercent, int diskCacheSize) {
        if (!ImageLoader.getInstance().isInited()) {
            int percent = Math.max(1, Math.min(99, Math.round(memoryCacheSizePercent * 100)));
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .memoryCacheSizePercentage(percent)
                    .diskCacheSize(diskCacheSize)
                    .build());
        }
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
        bitmapConfig = config;
        return this;
    }

    /** uri is an http(s) address or a local file path. */
    public void display(ImageView imageView, String uri) {
        DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage)
                .showImageOnFail(loadFailedImage)
                .showImageForEmptyUri(loadFailedImage)
                .cacheInMemory(true)
                .cacheOnDisk(true);
        if (bitmapConfig != null) {
            options.bitmapConfig(bitmapConfig);
        }
        ImageLoader.getInstance().displayImage(toLoaderUri(uri), imageView, options.build());
    }

    /** The cached file of an image loaded before, or null. */
    public File getBitmapFileFromDiskCache(String uri) {
        return DiskCacheUtils.findInCache(toLoaderUri(uri), ImageLoader.getInstance().getDiskCache());
    }

    private static String toLoaderUri(String uri) {
        return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
    }
}
