/*
 * Changes the signed-in user's bound phone number after SMS verification, using the zone stored on
 * the current user for both the code request and the update. onCreate binds views and listeners,
 * then initDatas sets the title and sets up the SMS SDK and the 60-second resend timer that the
 * code button starts. SMS SDK events go through an EventHandler to a Handler, which updates the
 * code button. Submitting checks that phone and code are filled in and sends zone, phone and code
 * as a JSON PUT; errcode "200" closes the screen with RESULT_OK.
 */
package com.bralarel.ejianli.ui.personnel.center;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.bralarel.R;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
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
import org.json.JSONObject;

/**
 * 修改绑定手机界面
 */
public class ModifyTelActivity extends BaseActivity {

    private TextView tv_tel_tag;
    private EditText et_tel;
    private TextView tv_verification_code_tag;
    private EditText et_verification_code;
    private Button bt_get_verification_code;
    private Button bt_ok;
    /**
     * Created in initSMSSDK during onCreate; the code-button click and onDestroy both rely on it
     * being non-null.
     */
    private TimeCount time;//倒计时

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_modify_tel);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }

    /**
     * Reads nothing from the launching intent.
     */
    private void fetchIntent() {

    }

    private void bindViews() {
        tv_tel_tag = (TextView) findViewById(R.id.tv_tel_tag);
        et_tel = (EditText) findViewById(R.id.et_tel);
        tv_verification_code_tag = (TextView) findViewById(R.id.tv_verification_code_tag);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        bt_get_verification_code = (Button) findViewById(R.id.bt_get_verification_code);
        bt_ok = (Button) findViewById(R.id.bt_ok);
    }

    private void initDatas() {
        setBaseTitle(getString(R.string.modify_telephone));
        // Runs after bindViews, since it creates the timer whose callbacks change
        // bt_get_verification_code.
        initSMSSDK();
    }

    private void bindListeners() {
        //获取验证码
        bt_get_verification_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the untrimmed phone text is what the SMS SDK
                // receives.
                if (!TextUtils.isEmpty(et_tel.getText().toString())) {
                    // The zone comes from the stored user, so this assumes Util.getCurrentUser
                    // returns a logged-in user with a user record.
                    UserResult currentUser = Util.getCurrentUser(context);
                    SMSSDK.getVerificationCode(currentUser.user.zone, et_tel.getText().toString());
                    // The countdown starts before the SDK replies, and its ticks make the button
                    // unclickable.
                    time.start();
                }else {
                    ToastUtils.shortgmsg(context,getString(R.string.tel_empty_prompt));
                }
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLegal()) {
                    modifyTel();
                }
            }
        });
    }

    /**
     * 输入是否合法
     */
    private boolean isLegal()
    {
        // Only the first missing field is reported as a toast, and the format of the number or
        // code is not checked.
        boolean isLegal=false;
        if (StringUtil.isNullOrEmpty(et_tel.getText().toString()))
        {
            ToastUtils.shortgmsg(context, getString(R.string.tel_empty_prompt));
        }
        else if (StringUtil.isNullOrEmpty(et_verification_code.getText().toString()))
        {
            ToastUtils.shortgmsg(context, getString(R.string.verification_code_empty_prompt));
        }
        else
        {
            isLegal=true;
        }
        return isLegal;
    }

    private void initSMSSDK() {
        //注册短信验证
        SMSSDK.initSDK(getApplicationContext(), SpUtils.APPKEY, SpUtils.APPSECRET);
        // afterEvent touches no views; it copies event, result and data into a Message and sends
        // it to handler, which was created with the activity and handles it there.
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
        SMSSDK.registerEventHandler(eh);
        // 60000 ms with 1000 ms ticks counts down from about 60 to 1 second on the button, after
        // which onFinish makes it clickable again.
        time = new TimeCount(60000, 1000);
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int event = msg.arg1;
            int result = msg.arg2;
            final Object obj = msg.obj;
            Log.e("event", "event=" + event);
            // Only verification-code events are acted on: a success shows a toast and the "sent"
            // label, and a failure ends the countdown early.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取验证码成功
                    Toast.makeText(getApplicationContext(), R.string.yanzhengma_aready_sent, Toast.LENGTH_SHORT)
                            .show();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bt_get_verification_code.setText(R.string.sent);
                        }
                    });
                }
            } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                // cancel does not trigger onFinish, so it is called directly to restore the button
                // at once.
                time.cancel();
                time.onFinish();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }
        }

        ;
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending ticks from updating the views of a destroyed activity.
        time.cancel();
        // Removes the SMS SDK event handlers so no more events reach this activity's handler.
        SMSSDK.unregisterAllEventHandler();
    }

    /**
     * 提交修改手机号请求
     */
    private void modifyTel()
    {
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // The body has only zone, phone and phone_code; the code entered by the user is sent to
        // the server, which checks it.
        Map<String,String> hasMap=new HashMap<>();
        hasMap.put("zone", Util.getCurrentUser(context).user.zone);
        hasMap.put("phone", et_tel.getText().toString().trim());
        hasMap.put("phone_code", et_verification_code.getText().toString().trim());
        Gson gson=new Gson();
        try {
            // Java requires every runtime to support UTF-8, so this catch is not expected to run.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.changePhone, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                dialog.dismiss();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing so that it closes even when the response
                // cannot be parsed.
                dialog.dismiss();
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString returns the value as text even for the number 200, so either form
                    // matches "200"; any other code goes to shortErrorMsg.
                    String errcode = json.getString("errcode");
                    // A response without "msg" throws here and falls through to the net_error
                    // toast.
                    json.getString("msg");
                    if(errcode.equals("200")){
                        ToastUtils.shortgmsg(context, getString(R.string.modify_successfully));
                        // RESULT_OK tells the calling screen that the phone number changed.
                        setResult(RESULT_OK);
                        finish();
                    }else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
            }
        });
    }

    /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕
            // Also called directly from handler when a code request fails.
            bt_get_verification_code.setText(R.string.revalidation);
            bt_get_verification_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
            bt_get_verification_code.setClickable(false);// 防止重复点击
            // Shows whole seconds left: 42500 ms becomes 42 followed by the R.string.second text.
            bt_get_verification_code.setText(millisUntilFinished / 1000 + getString(R.string.second));
            bt_get_verification_code.setBackgroundResource(R.color.bg_gray_dark);
        }
    }
}
