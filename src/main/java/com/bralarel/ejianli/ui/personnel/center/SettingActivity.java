/*
 * Settings screen that shows the cache size and app version, toggles the device ringer mode,
 * clears a cache folder, opens the password, account and feedback screens, and signs the user out.
 * onCreate looks up views, attaches listeners, then fills data between loadStart and loadSuccess.
 * Sign-out runs in two stages: exitPush sends a PUT with the push app key and registration id, and
 * only when errcode is 200 does it wipe saved login state, caches, databases, push and the current
 * user before calling logout. logout ends any chat call, logs out of the chat SDK, and on success
 * closes the collected activities and opens Login. Both switches share one AudioManager, so the
 * ringer mode follows whichever switch was tapped last.
 */
package com.bralarel.ejianli.ui.personnel.center;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bralarel.R;
import com.bralarel.ejianli.DHYTHXSDKHelper;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.registerlogin.Login;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.DataCleanManager;
import com.bralarel.ejianli.utils.FileSizeUtil;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.utils.UtilVar;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置页面
 */
public class SettingActivity extends BaseActivity {

    /**
     * Flipped by the sound switch before it is tested; starting from false, the first tap makes it
     * true, shows switch_2 and sets the ringer to silent.
     */
    private boolean isVoiceOpen = false;    // 声音是否打开，默认false
    /**
     * Flipped by the vibration switch; the first tap from false shows switch_2 and sets the ringer
     * to vibrate. It is kept apart from isVoiceOpen, although both switches write the same ringer
     * mode.
     */
    private boolean isShockOpen = false;    // 震动是否打开，默认false
    private LinearLayout ll_modify_password;
    private LinearLayout ll_voice;
    private ImageView iv_switch_voice;
    private TextView tv_cache_number;
    /**
     * Set in initDatas, which runs inside onCreate before any tap can reach the switch listeners
     * that use it.
     */
    private AudioManager audioManager;  // 音频管理器
    private TextView tv_version_number;
    private LinearLayout ll_feedback;
    private LinearLayout ll_acount_setting;
    private Button bt_sign_out;
    private ImageView iv_switch_shock;
    private LinearLayout ll_clear_cacher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views are looked up, then listeners are attached to them, then data
        // is filled in. Running bindListeners before bindViews would call methods on null fields.
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_setting);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }

    private void fetchIntent() {

    }

    /**
     * Caches the rows, switches and labels that bindListeners and initDatas use; each id must
     * exist in activity_setting or the later calls fail on a null field.
     */
    private void bindViews() {
        ll_modify_password = (LinearLayout) findViewById(R.id.ll_modify_password);
        ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
        iv_switch_voice = (ImageView) findViewById(R.id.iv_switch_voice);
        tv_cache_number = (TextView) findViewById(R.id.tv_cache_number);
        tv_version_number = (TextView) findViewById(R.id.tv_version_number);
        ll_feedback = (LinearLayout) findViewById(R.id.ll_feedback);
        ll_acount_setting = (LinearLayout) findViewById(R.id.ll_acount_setting);
        bt_sign_out = (Button) findViewById(R.id.bt_sign_out);
        iv_switch_shock = (ImageView) findViewById(R.id.iv_switch_shock);
        ll_clear_cacher = (LinearLayout) findViewById(R.id.ll_clear_cacher);
    }

    /**
     * Fills the screen between loadStart and loadSuccess: the title, the size of CACHE_ROOT_PATH
     * as a readable string, and the versionName of this package.
     */
    private void initDatas() {
        loadStart();

        // 标题栏
        setBaseTitle(getString(R.string.setting));

        // 初始化音频管理器
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // 计算缓存的大小
        String cacheStr = FileSizeUtil.getAutoFileOrFilesSize(UtilVar.CACHE_ROOT_PATH);
        // 设置显示出来
        tv_cache_number.setText(cacheStr);

        PackageManager manager = getPackageManager();
        try {
            // Flags 0 asks only for basic package info; on NameNotFoundException the version label
            // keeps its layout text.
            PackageInfo packageInfo = manager.getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            // 显示程序的版本号
            tv_version_number.setText(version);
        } catch (PackageManager.NameNotFoundException e) {
        }
        loadSuccess();
    }

    /**
     * Each row or switch gets its own anonymous listener. The two destructive actions, clearing
     * the cache and signing out, run only from the listener passed to Util.showDialog.
     */
    private void bindListeners() {
        // 跳转修改密码页
        ll_modify_password.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, ModifyPasswordActivity.class);
                startActivity(intent);
            }
        }));
        // 声音按钮点击事件
        iv_switch_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开启关闭声音提示
                isVoiceOpen = !isVoiceOpen;
                // The flag is toggled before the check, so the branch follows the new state, and
                // the image and ringer mode are always set together.
                if (isVoiceOpen) {
                    iv_switch_voice.setImageResource(R.drawable.switch_2);
                    // 更改为静音
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                } else {
                    iv_switch_voice.setImageResource(R.drawable.switch_1);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
            }
        });

        iv_switch_shock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开启关闭震动提示
                isShockOpen = !isShockOpen;
                // Same pattern as the sound switch but with RINGER_MODE_VIBRATE; switching it off
                // returns the ringer to normal even when the sound switch had set silent.
                if (isShockOpen) {
                    iv_switch_shock.setImageResource(R.drawable.switch_2);
                    // 更改为震动
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
                } else {
                    iv_switch_shock.setImageResource(R.drawable.switch_1);
                    audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                }
            }
        });

        // 清空缓存点击事件
        ll_clear_cacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first; the deletion runs only inside the dialog listener.
                Util.showDialog(context, SettingActivity.this.getString(R.string.wheather_delete_cache), SettingActivity.this.getString(R.string.no), SettingActivity.this.getString(R.string.yes), null, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Removes the whole CACHE_ROOT_PATH tree, the same folder whose size
                            // initDatas measured; any exception is printed and the label keeps its
                            // old size.
                            Util.deleteDir(new File(UtilVar.CACHE_ROOT_PATH));
                            ToastUtils.shortgmsg(context, getString(R.string.successfully_delete));
                            // The label is set directly rather than measuring the emptied folder
                            // again.
                            tv_cache_number.setText("0k");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // 账户设置页面
        ll_acount_setting.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, AccountSettingActivity.class);
                startActivity(intent);
            }
        }));

        //意见反馈
        ll_feedback.setOnClickListener((new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, PersonalInformationEditActivity.class);
                // Feedback opens PersonalInformationEditActivity with pageType 2, which that
                // screen reads to choose its mode.
                intent.putExtra("pageType", 2);
                startActivity(intent);
            }
        }));


        bt_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-out also waits for confirmation; exitPush then starts the server call and,
                // after it, the local teardown.
                Util.showDialog(context, getString(R.string.whether_to_log_out) + "?", getString(R.string.no), getString(R.string.yes), null, new DialogButtonOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        exitPush();
                    }
                });

            }
        });

    }


    /**
     * 退出
     */
    private void exitPush() {
        // Builds a JSON body, sends it with the shared request headers, and drives the rest of
        // sign-out from the response. The progress dialog shown here is dismissed on failure,
        // after a successful parse, and on a JSON error.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        Map<String, String> hasMap = new HashMap<>();
        try {

            // GET_META_DATA is needed for metaData to be filled in. If it is null or any lookup
            // throws, the catch leaves the map with only what was put so far, and an empty map
            // serialises to {}.
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            String appkey = appInfo.metaData.getString("JPUSH_APPKEY");
            String jpush_id = JPushInterface.getRegistrationID(context);
            hasMap.put("appkey", appkey);
            hasMap.put("jpush_id", jpush_id);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs every key and value at error level before sending.
        for (Map.Entry<String, String> entry : hasMap.entrySet()) {
            UtilLog.e("tag", entry.getKey() + "的值" + entry.getValue());
        }

        Gson gson = new Gson();
        try {
            // The map becomes a UTF-8 JSON body such as {"appkey":"…","jpush_id":"…"}; UTF-8 is a
            // charset every Java runtime supports.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // PUT to ConstantUtils.exit. The local logout proceeds only from onSuccess, so a network
        // failure leaves the user signed in and just shows net_error.
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.exit, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String error) {
                        ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                        dialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            UtilLog.e("tag", responseInfo.result);
                            // errcode and msg must both be present or the JSONException branch
                            // reports a network error; msg is read but not shown.
                            String code = json.getString("errcode");
                            String msg = json.getString("msg");
                            dialog.dismiss();
                            // errcode arrives as a string and is compared as an integer, so "200"
                            // counts as success; any other value is passed to shortErrorMsg.
                            if (Integer.parseInt(code) == 200) {//成功
                                //清除登录状态
                                SpUtils.getInstance(context).save("autologin", "NO");
                                SpUtils.getInstance(context).remove("token");
                                SpUtils.getInstance(context).save("islogin", "NO");
                                SpUtils.getInstance(context).remove("loginid");
                                SpUtils.getInstance(context).remove("loginpwd");
                                Log.i("dasd", SpUtils.getInstance(context).get("islogin", null) + "");
                                // Wipes the external and internal caches and the app databases,
                                // stops push, and clears the in-memory user. logout() comes last
                                // because on success it finishes the activities and opens Login.
                                DataCleanManager.cleanExternalCache(context);
                                DataCleanManager.cleanInternalCache(context);
                                DataCleanManager.cleanDatabases(context);
                                JPushInterface.stopPush(getApplicationContext());
                                Util.clearCurrentUser();
                                logout();

                            } else {
                                ToastUtils.shortErrorMsg(context, code);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.dismiss();
                            ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                        }
                    }
                });
    }


    /**
     * Second stage of sign-out, reached only after the server accepted the exit. It ends any
     * active chat call, then logs out of the chat SDK behind its own progress dialog.
     */
    void logout() {

        final Dialog pd = Util.createProgressDialog(context, "...");
        // Outside taps cannot close the dialog while the SDK logout runs.
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        try {
            // endCall is wrapped so that no call in progress, or any SDK error, does not stop the
            // logout.
            EMChatManager.getInstance().endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 调用sdk的退出登陆方法
        DHYTHXSDKHelper.getInstance().logout(true, new EMCallBack() {

            @Override
            public void onSuccess() {
                // The SDK callback may arrive off the main thread, so dialog and activity work is
                // posted with runOnUiThread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        // finishAll closes the activities ActivityCollector holds, this one is
                        // finished explicitly as well, and Login is started last.
                        ActivityCollector.finishAll();
                        SettingActivity.this.finish();
                        startActivity(new Intent(context, Login.class));
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // On failure only the dialog is closed and a toast shown. Stored credentials were
                // already wiped in exitPush, so the user stays on this screen without them.
                runOnUiThread(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        Toast.makeText(SettingActivity.this, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });


    }
}
