/*
 * Sets up the app's shared services once the process starts. onCreate first stores this instance
 * in the static fields, then builds one shared ImageLoader with a default configuration, then
 * starts the chat helper, the Facebook SDK, the global crash handler and the push service, and
 * finally logs values read from the manifest meta-data. attachBaseContext runs before onCreate, so
 * MultiDex is already installed when that setup loads its classes.
 */
package com.bralarel.ejianli;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.bralarel.ejianli.utils.DHYTCrashHandler;
import com.bralarel.ejianli.utils.UtilLog;
import com.easemob.easeui.controller.EaseUI;
import com.facebook.FacebookSdk;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BMApplication extends Application {
    /**
     * Set in onCreate together with instance, so static readers get null if they run before the
     * application object is created.
     */
    public static Context applicationContext;
    private static BMApplication instance;
    public final String PREF_USERNAME = "username";
    private static ImageLoader imageLoader;

    public static String currentUserNick = "";
    EaseUI easeui;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        instance = this;

        // Only one ImageLoader is kept; it is then initialized with a default configuration built
        // from this context.
        if(imageLoader == null){
            imageLoader = ImageLoader.getInstance();
        }
        ImageLoaderConfiguration config = ImageLoaderConfiguration
                .createDefault(this);
        imageLoader.init(config);

        //初始化环信
        DHYTHXSDKHelper.getInstance().init(applicationContext);

        //初始化facebook
        FacebookSdk.sdkInitialize(applicationContext);

        //捕获全局异常
        DHYTCrashHandler handler = DHYTCrashHandler.getInstance();
        handler.init(getApplicationContext());

        //初始化global极光推送
        JPushInterface.setDebugMode(false); 	//设置开启日志,发布时请关闭日志
        JPushInterface.init(this);     		// 初始化 JPush

        //测试在manifest里面的配置参数是否可以被读出来
        print();

    }

    //测试在manifest里面的配置参数是否可以被读出来
    private void print() {
        // A NameNotFoundException here only prints its stack trace, so a failed lookup never stops
        // startup.
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            String easemob_appkey = appInfo.metaData.getString("EASEMOB_APPKEY");
            String pgyer_appid=appInfo.metaData.getString("PGYER_APPID");
            String map_key = appInfo.metaData.getString("com.amap.api.v2.apikey");
            String jpush_appkey=appInfo.metaData.getString("JPUSH_APPKEY");
            // Bundle.getInt returns 0 when the key is missing or not stored as an int, so an
            // absent JPUSH_TYPE is logged as "0"; adding "" turns the number into text.
            String jpush_type=appInfo.metaData.getInt("JPUSH_TYPE")+"";
            String msg_appkey=appInfo.metaData.getString("MSG_APPKEY");
            String msg_appsecret=appInfo.metaData.getString("MSG_APPSECRET");
            String tencent_id=appInfo.metaData.getInt("TENCENT_ID")+"";
            String wx_id=appInfo.metaData.getString("WX_ID");
            String wx_secret=appInfo.metaData.getString("WX_SECRET");

            UtilLog.e("tag", "easemob_appkey=" + easemob_appkey);
            UtilLog.e("tag","pgyer_appid="+pgyer_appid);
            UtilLog.e("tag", "map_key=" + map_key);
            UtilLog.e("tag","jpush_appkey="+jpush_appkey);
            UtilLog.e("tag","jpush_type="+jpush_type);
            UtilLog.e("tag","msg_appkey="+msg_appkey);
            // 密钥只记录是否存在,不输出内容
            UtilLog.e("tag","msg_appsecret="+(msg_appsecret != null ? "***" : null));
            UtilLog.e("tag","tencent_id="+tencent_id);
            UtilLog.e("tag","wx_id="+wx_id);
            // The WeChat secret is handled like the message secret above: the log shows only
            // whether it exists.
            UtilLog.e("tag","wx_secret="+(wx_secret != null ? "***" : null));


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns the loader that onCreate initialized, or null if onCreate has not run yet.
     */
    public static ImageLoader initImageLoader(Context context) {

        return imageLoader;
    }

    @Override
    protected void attachBaseContext(Context base){
        // attachBaseContext runs before onCreate, so the secondary dex files are loaded before any
        // startup code needs their classes.
        super.attachBaseContext(base);
        //启用MultiDex
        MultiDex.install(this);
    }

    /**
     * Null until onCreate has assigned it.
     */
    public static BMApplication getInstance(){
        return instance;
    }

}
