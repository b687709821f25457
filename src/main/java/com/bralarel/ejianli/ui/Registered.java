/*
 * Registration screen that collects a user name, a country, a phone number, an SMS verification
 * code and a password entered twice, then posts them to the registration endpoint. SMSSDK sends
 * the code. Its callbacks are wrapped into Messages and handled by a Handler that updates the
 * get-code button. A TimeCount countdown keeps that button disabled for up to 60 seconds. The
 * country comes back from RegisterSelectCountryActivity through onActivityResult, and a nickname
 * and third-party identity may arrive as intent extras. On the finish button, isLegal validates
 * the form before registered sends the JSON body.
 */
package com.bralarel.ejianli.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bralarel.R;
import com.bralarel.ejianli.bean.RegisterCountryModle;
import com.bralarel.ejianli.utils.ActivityCollector;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.MD5Utils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class Registered extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_area;
    private TextView tv_area;
    private EditText et_phone_forget;
    private EditText et_verification_code;
    private Button bt_get_verification_code;
    private EditText et_input_password;
    private EditText et_confirm_password;
    private Button bt_ok;

    private EditText et_user_name;
    private TextView tv_user_name_tag;

    private TextView tv_phone_desc;
    private TextView tv_check_number_desc;

    /**
     * SMSSDK credentials are taken from SpUtils constants and passed to SMSSDK.initSDK once, in
     * initSMSSDK.
     */
    String appKey = SpUtils.APPKEY;
    String appSecret = SpUtils.APPSECRET;

    /**
     * Country picked in RegisterSelectCountryActivity. It stays null until a result arrives, and
     * both the get-code click and isLegal refuse to go on while it is null.
     */
    private RegisterCountryModle selectRegisterCountryModle;

    /**
     * Request code for the country picker. onActivityResult accepts only results that carry this
     * code.
     */
    private final int TO_SELECT_COUNTYR = 0;
    /**
     * Created in initSMSSDK, which onCreate runs before any listener is bound, so clicks and
     * onDestroy always find it set.
     */
    private TimeCount time;

    /**
     * Third-party login identity read from the intent. Both are null when the starter passes no
     * extras. Any thirdType other than "0" makes registered send thirdID and hand the original
     * intent back with RESULT_OK.
     */
    private String thirdID;
    private String thirdType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_registered);
        initSMSSDK();
        bindViews();
        bindListener();
        // fetchIntent writes into et_user_name, so it has to run after bindViews has looked that
        // field up.
        fetchIntent();
        setBaseTitle(getString(R.string.register_title_name));
        ActivityCollector.addActivity(this);
    }

    private void fetchIntent() {
        String nickname = getIntent().getStringExtra("nickname");
        thirdID = getIntent().getStringExtra("thirdID");
        thirdType = getIntent().getStringExtra("thirdType");
        if (!TextUtils.isEmpty(nickname)) {
            et_user_name.setText("" + nickname);
        }
    }

    private void bindListener() {
        bt_get_verification_code.setOnClickListener(this);
        bt_ok.setOnClickListener(this);
        ll_area.setOnClickListener(this);
    }

    //SMS SDK events are forwarded to the handler
    private void initSMSSDK() {
        // Initialize the SDK
        SMSSDK.initSDK(getApplicationContext(), appKey, appSecret);
        // afterEvent packs the event, the result and the payload into a Message and passes it to
        // handler, so the reaction runs on the thread that owns handler rather than on the SDK's
        // callback thread.
        EventHandler eh = new EventHandler() {

            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                handler.sendMessage(msg);
            }

        };
        SMSSDK.registerEventHandler(eh); //Register Listening Events
        time = new TimeCount(60000, 1000);
    }

    /**
     * The handler is built while the activity is being constructed on the main thread, so it uses
     * the main looper and can touch views directly.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            Object obj = msg.obj;
            Log.e("event", "event=" + event);
            // Only the get-code event is acted on. Completed events of any other kind fall through
            // without effect.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    Toast.makeText(getApplicationContext(), R.string.yanzhengma_aready_sent, Toast.LENGTH_SHORT).show();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The next onTick overwrites this text with the remaining seconds, so
                            // "sent" shows for about one tick at most.
                            bt_get_verification_code.setText(R.string.sent);
                        }
                    });

                }
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                // cancel does not invoke onFinish, so it is called by hand to restore the button's
                // retry text and clickability at once after a failed request.
                time.cancel();
                time.onFinish();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        }
    };

    /**
     * Drives the get-code button. While counting, the button is unclickable and shows the seconds
     * left. When the countdown ends, it gets the retry text and becomes clickable again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//the total time | the tick interval
        }

        @Override
        public void onFinish() {// When the countdown is complete, this method is called
            bt_get_verification_code.setText(R.string.revalidation);
            bt_get_verification_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// This method is called during the countdown each interval
            bt_get_verification_code.setClickable(false);
            // Integer division truncates the remaining time. For example, 59 800 ms left gives 59,
            // followed by the seconds label.
            bt_get_verification_code.setText(millisUntilFinished / 1000+getString(R.string.second));
            bt_get_verification_code.setBackgroundResource(R.color.bg_gray_dark);
        }
    }

    private void bindViews() {
        tv_user_name_tag = (TextView) findViewById(R.id.tv_user_name_tag);
        //用户名称
        et_user_name = (EditText) findViewById(R.id.et_user_name);

        //区域
        ll_area = (LinearLayout) findViewById(R.id.ll_area);
        tv_area = (TextView) findViewById(R.id.tv_area);

        //手机号描述
        tv_phone_desc = (TextView) findViewById(R.id.tv_phone_desc);
        //手机号
        et_phone_forget = (EditText) findViewById(R.id.et_phone_forget);
        //验证码描述
        tv_check_number_desc = (TextView) findViewById(R.id.tv_check_number_desc);
        //验证码
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);

        //获取验证码
        bt_get_verification_code = (Button) findViewById(R.id.bt_get_verification_code);

        //输入密码
        et_input_password = (EditText) findViewById(R.id.et_input_password);
        //确认密码
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);

        //完成
        bt_ok = (Button) findViewById(R.id.bt_ok);
    }

    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first, so its own views are handled before this switch.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_area:
                Intent areaIntent = new Intent(context, RegisterSelectCountryActivity.class);
                startActivityForResult(areaIntent, TO_SELECT_COUNTYR);
                break;
            case R.id.bt_get_verification_code:
                //获取验证码
                if (!TextUtils.isEmpty(et_phone_forget.getText().toString())) {
                    // Phone emptiness is checked before the country, so with both missing only the
                    // phone prompt shows.
                    if (selectRegisterCountryModle != null) {
                        // Commit SDK
                        SMSSDK.getVerificationCode(selectRegisterCountryModle.areaCode, et_phone_forget.getText().toString());
                        // The countdown starts as soon as the request is issued, not when the SDK
                        // confirms it. A failure event later stops it in handler.
                        time.start();
                    } else {
                        ToastUtils.shortgmsg(context, getString(R.string.country_cannot_be_empty));
                    }
                } else {
                    ToastUtils.shortgmsg(this, getString(R.string.tel_empty_prompt));
                }
                break;
            case R.id.bt_ok:
                //完成
                if (isLegal()) {
                    registered();
                }
                break;
        }
    }

    /**
     * Receives the country selected in RegisterSelectCountryActivity.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results leave the previous country in place. An accepted result
        // must carry "selectCountryModle". For example, name "Canada" with areaCode "1" displays
        // "Canada(1)".
        if (requestCode == TO_SELECT_COUNTYR && resultCode == RESULT_OK) {
            selectRegisterCountryModle = (RegisterCountryModle) data.getSerializableExtra("selectCountryModle");
            tv_area.setText(selectRegisterCountryModle.name + "(" + selectRegisterCountryModle.areaCode + ")");
        }
    }

    /**
     * Checks run in form order and stop at the first failure, which is the only one toasted.
     * Passwords are trimmed before comparison, so "abc " and "abc" count as equal.
     */
    private boolean isLegal() {
        Boolean isLegal = false;
        if (StringUtil.isNullOrEmpty(et_user_name.getText().toString())) {
            ToastUtils.shortgmsg(context, getString(R.string.user_name_empty_prompt));
        } else if (selectRegisterCountryModle == null) {
            ToastUtils.shortgmsg(context, getString(R.string.country_cannot_be_empty));
        } else if (StringUtil.isNullOrEmpty(et_phone_forget.getText().toString())) {
            ToastUtils.shortgmsg(context, getString(R.string.tel_empty_prompt));
        } else if (StringUtil.isNullOrEmpty(et_verification_code.getText().toString())) {
            ToastUtils.shortgmsg(context, getString(R.string.verification_code_empty_prompt));
        } else {
            String newPwd = et_input_password.getText().toString().trim();
            String newPwd2 = et_confirm_password.getText().toString().trim();
            if (StringUtil.isNullOrEmpty(newPwd)) {
                ToastUtils.shortgmsg(context, getString(R.string.input_password_empty_prompt));
            } else if (StringUtil.isNullOrEmpty(newPwd2)) {
                ToastUtils.shortgmsg(context, getString(R.string.confirm_password_empty_prompt));
            } else if (!newPwd.equals(newPwd2)) {
                ToastUtils.shortgmsg(context, getString(R.string.password_two_inputs_inconsistent));
            } else {
                isLegal = true;
            }
        }
        return isLegal;
    }

    /**
     * Builds the request from trimmed field values and the selected country code, then posts it as
     * JSON. isLegal must have passed first, because selectRegisterCountryModle is dereferenced
     * here without a check.
     */
    private void registered() {
        String url = ConstantUtils.registerUser;
        RequestParams params = new RequestParams();
        Map<String, String> hasMap = new HashMap<>();
        hasMap.put("zone", selectRegisterCountryModle.areaCode);
        hasMap.put("phone", et_phone_forget.getText().toString().trim());
        hasMap.put("phone_code", et_verification_code.getText().toString().trim());
        hasMap.put("name", et_user_name.getText().toString().trim());
        hasMap.put("thirdType", thirdType);
        // "0" marks plain registration. Any other value, including an absent thirdType, adds
        // thirdID to the body.
        if (!"0".equals(thirdType)) {
            hasMap.put("thirdID", thirdID);
        }
        // If encoding throws, both password keys are left out of the map, and the request is still
        // sent.
        try {
            //已加密
            hasMap.put("password", MD5Utils.encode(et_input_password.getText().toString().trim()));
            hasMap.put("password2", MD5Utils.encode(et_confirm_password.getText().toString().trim()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Gson gson = new Gson();
        try {
            // Gson turns the map into one JSON object, sent as a UTF-8 body. HashMap gives no
            // fixed key order.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        // Both callbacks dismiss this dialog, so it closes on every outcome.
        final Dialog dialog = Util.createProgressDialog(context, "正在注册");
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String msg) {
                dialog.dismiss();
                ToastUtils.shortgmsg(context, msg.toString());
                Log.e("TAG", msg.toString() + "-----" + e.toString());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("TAG", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // Success requires errcode to be exactly the string "200". Any other code goes
                    // to shortErrorMsg, and the screen stays open for correction.
                    if (errcode.equals("200")) {
                        ToastUtils.longmsg(context, getString(R.string.register_successful));
                        // Only third-party registrations report RESULT_OK back to the starter.
                        // Plain ones just close.
                        if (!"0".equals(thirdType)) {
                            setResult(RESULT_OK, getIntent());
                        }
                        finish();
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, e.getMessage());
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks that would otherwise write to the button after destroy.
        // Unregistering drops eh, so the SDK stops delivering events to this activity's handler.
        time.cancel();
        SMSSDK.unregisterAllEventHandler();
    }
}
