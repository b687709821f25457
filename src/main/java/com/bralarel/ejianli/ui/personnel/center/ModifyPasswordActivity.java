/*
 * Lets a user set a new password after SMS verification, either as a signed-in user, where the
 * zone comes from the stored current user, or in the forgot-password flow, where the country area
 * code is picked on a separate country-list screen. onCreate reads the page type from the
 * launching intent, binds views and click listeners, and then sets up the SMS SDK and the
 * 60-second resend timer. SMS SDK events go through an EventHandler, which forwards them as
 * Messages to a Handler that updates the code button. Submitting validates the inputs and sends
 * zone, phone, code and an MD5-hashed password as a JSON PUT; an errcode of "200" closes the
 * screen with RESULT_OK.
 */
package com.bralarel.ejianli.ui.personnel.center;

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
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.RegisterSelectCountryActivity;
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
import org.json.JSONObject;

/**
 * 修改/找回密码界面
 */
public class ModifyPasswordActivity extends BaseActivity {

    //到选择国家列表
    private final int TO_SELECT_COUNTYR = 0;

    //页面类型：修改密码
    private final int PAGE_MODIFY_PASSWORD = 0;
    //页面类型：忘记密码
    private final int PAGE_FORGET_PASSWORD = 1;
    //页面类型（默认是修改密码）
    private int pageType=PAGE_MODIFY_PASSWORD;

    //选择的国家信息
    private RegisterCountryModle selectRegisterCountryModle;

    private TextView tv_tel_tag;
    private EditText et_tel;
    private TextView tv_verification_code_tag;
    private EditText et_verification_code;
    private Button bt_get_verification_code;
    private EditText et_input_password;
    private TextView tv_confirm_password_tag;
    private EditText et_confirm_password;
    private TextView tv_input_password_tag;
    private Button bt_ok;
    /**
     * Created in initSMSSDK, so it stays null until initDatas has run; both the code-button click
     * and onDestroy dereference it.
     */
    private TimeCount time;//倒计时

    /**
     * Area row, its label and its divider are shown only on the forgot-password page, where
     * tapping the row opens the country list.
     */
    private LinearLayout ll_area;
    private TextView tv_area;
    private View v_area_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_modify_password);
        // Must run before initDatas, because initDatas picks the title and the area row visibility
        // from pageType.
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
    }

    private void fetchIntent() {
        Intent intent=getIntent();
        // A missing "pageType" extra keeps the modify-password default. The branches in initDatas,
        // the code button and modifyPassword test only for PAGE_MODIFY_PASSWORD, so any other
        // value takes their forgot-password path.
        pageType=intent.getIntExtra("pageType",pageType);
    }

    private void bindViews() {
        tv_tel_tag = (TextView) findViewById(R.id.tv_tel_tag);
        et_tel = (EditText) findViewById(R.id.et_tel);
        tv_verification_code_tag = (TextView) findViewById(R.id.tv_verification_code_tag);
        et_verification_code = (EditText) findViewById(R.id.et_verification_code);
        bt_get_verification_code = (Button) findViewById(R.id.bt_get_verification_code);
        et_input_password = (EditText) findViewById(R.id.et_input_password);
        tv_confirm_password_tag = (TextView) findViewById(R.id.tv_confirm_password_tag);
        et_confirm_password = (EditText) findViewById(R.id.et_confirm_password);
        tv_input_password_tag = (TextView) findViewById(R.id.tv_input_password_tag);
        bt_ok = (Button) findViewById(R.id.bt_ok);
        ll_area=(LinearLayout)findViewById(R.id.ll_area);
        tv_area=(TextView)findViewById(R.id.tv_area);
        v_area_line=findViewById(R.id.v_area_line);
    }

    private void initDatas() {
        if(pageType==PAGE_MODIFY_PASSWORD)
        {
            setBaseTitle(getString(R.string.modify_password));
            ll_area.setVisibility(View.GONE);
            v_area_line.setVisibility(View.GONE);
        }
        else
        {
            setBaseTitle(getString(R.string.retrieve_password));
            ll_area.setVisibility(View.VISIBLE);
            v_area_line.setVisibility(View.VISIBLE);
        }
        // Appends a colon to the text each label already holds, so the labels depend on initDatas
        // running only once.
        tv_tel_tag.setText(tv_tel_tag.getText() + ":");
        tv_verification_code_tag.setText(tv_verification_code_tag.getText() + ":");
        tv_confirm_password_tag.setText(tv_confirm_password_tag.getText() + ":");
        tv_input_password_tag.setText(tv_input_password_tag.getText() + ":");
        // Runs after bindViews because it creates the countdown timer that drives
        // bt_get_verification_code.
        initSMSSDK();
    }

    private void bindListeners() {
        //获取验证码
        bt_get_verification_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the untrimmed text is what goes to the SMS SDK.
                if (!TextUtils.isEmpty(et_tel.getText().toString())) {
                    if(pageType==PAGE_MODIFY_PASSWORD)
                    {
                        // Modify mode uses the zone stored on the logged-in user, so no country
                        // selection is needed.
                        UserResult userResult=Util.getCurrentUser(context);
                        SMSSDK.getVerificationCode(userResult.user.zone, et_tel.getText().toString());
                        // The countdown starts right away rather than waiting for the SDK reply;
                        // its ticks make the button unclickable.
                        time.start();
                    }
                    else
                    {
                        // In forgot mode a country must be picked first; without one, no code is
                        // requested and the timer does not start.
                        if(selectRegisterCountryModle==null)
                        {
                            ToastUtils.shortgmsg(context,getString(R.string.country_cannot_be_empty));
                        }
                        else
                        {
                            SMSSDK.getVerificationCode(selectRegisterCountryModle.areaCode, et_tel.getText().toString());
                            time.start();
                        }
                    }
                }else {
                    ToastUtils.shortgmsg(context,getString(R.string.tel_empty_prompt));
                }
            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isLegal is the only gate against empty fields or mismatched passwords;
                // modifyPassword reads the fields again without checking them.
                if (isLegal()) {
                    modifyPassword();
                }
            }
        });

        ll_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Intent intent=new Intent(context,RegisterSelectCountryActivity.class);
                // The picked country comes back in onActivityResult under the TO_SELECT_COUNTYR
                // request code.
                startActivityForResult(intent, TO_SELECT_COUNTYR);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or any result other than RESULT_OK, leaves the previous selection and
        // label as they were.
        if(requestCode==TO_SELECT_COUNTYR&&resultCode==RESULT_OK)
        {
            //获取所选的国家地区
            selectRegisterCountryModle = (RegisterCountryModle) data.getSerializableExtra("selectCountryModle");

            // A country named X with area code 86 displays as "X(86)".
            tv_area.setText(selectRegisterCountryModle.name+"("+selectRegisterCountryModle.areaCode+")");
        }
    }

    /**
     * 输入是否合法
     */
    private boolean isLegal()
    {

        // Checks run in order and only the first failure is shown as a toast, so an empty phone
        // together with an empty password reports only the phone. The passwords are trimmed before
        // comparing, so "abc " and "abc" count as equal.
        boolean isLegal=false;
        // The country is required only on the forgot-password page.
        if(pageType==PAGE_FORGET_PASSWORD&&selectRegisterCountryModle==null)
        {
            ToastUtils.shortgmsg(context,getString(R.string.country_cannot_be_empty));
        }
        else if (StringUtil.isNullOrEmpty(et_tel.getText().toString()))
        {
            ToastUtils.shortgmsg(context, getString(R.string.tel_empty_prompt));
        }
        else if (StringUtil.isNullOrEmpty(et_verification_code.getText().toString()))
        {
            ToastUtils.shortgmsg(context, getString(R.string.verification_code_empty_prompt));
        }
        else
        {
            String newPwd= et_input_password.getText().toString().trim();
            String newPwd2=et_confirm_password.getText().toString().trim();
            if (StringUtil.isNullOrEmpty(newPwd))
            {
                ToastUtils.shortgmsg(context, getString(R.string.input_password_empty_prompt));
            }
            else if (StringUtil.isNullOrEmpty(newPwd2))
            {
                ToastUtils.shortgmsg(context, getString(R.string.confirm_password_empty_prompt));
            }
            else if(!newPwd.equals(newPwd2))
            {
                ToastUtils.shortgmsg(context, getString(R.string.password_two_inputs_inconsistent));
            }
            else
            {
                isLegal=true;
            }
        }
        return isLegal;
    }

    private void initSMSSDK() {
        //注册短信验证
        SMSSDK.initSDK(getApplicationContext(), SpUtils.APPKEY, SpUtils.APPSECRET);
        // afterEvent touches no views; it packs event, result and data into a Message and sends it
        // to handler, which was created with the activity and handles it there.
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
        // 60000 ms with 1000 ms ticks shows about 60 down to 1 seconds on the button, after which
        // onFinish makes it clickable again.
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
            // label, and a failed code request ends the countdown early.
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
                // text and clickability at once.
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
        // Stops pending ticks so they don't update the views of a destroyed activity.
        time.cancel();
        // Removes the SMS SDK event handlers so no more events reach this activity's handler.
        SMSSDK.unregisterAllEventHandler();
    }


    /**
     * 提交修改密码请求
     */
    private void modifyPassword()
    {
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // Gson turns this map into a flat JSON object with the keys zone, phone, phone_code and
        // password.
        Map<String,String> hasMap=new HashMap<>();
        if(pageType==PAGE_MODIFY_PASSWORD)
        {
            hasMap.put("zone", Util.getCurrentUser(context).user.zone);
        }
        else
        {
            // isLegal has already rejected a missing country on this page, so the selection is
            // non-null here.
            hasMap.put("zone", selectRegisterCountryModle.areaCode);
        }
        hasMap.put("phone", et_tel.getText().toString().trim());
        hasMap.put("phone_code", et_verification_code.getText().toString().trim());
        try
        {
            // The password is sent only as its MD5Utils hash. If encoding throws, the "password"
            // key is left out and the request is still sent.
            hasMap.put("password", MD5Utils.encode(et_input_password.getText().toString().trim()));
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Gson gson=new Gson();
        try
        {
            // Java requires every runtime to support UTF-8, so this catch is not expected to run.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap),"UTF-8"));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.forgotPassword, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                dialog.dismiss();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed first so that it closes even if parsing fails below.
                dialog.dismiss();
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // getString returns the value as text even when the JSON holds the number 200,
                    // so both forms match "200"; any other code is passed to shortErrorMsg.
                    String errcode = json.getString("errcode");
                    // A response without "msg" throws here and falls through to the net_error
                    // toast.
                    json.getString("msg");
                    if(errcode.equals("200")){
                        ToastUtils.shortgmsg(context, getString(R.string.modify_successfully));
                        // RESULT_OK tells the calling screen that the password was changed.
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

        /**
         * Besides the normal end of the countdown, handler also calls this directly when a code
         * request fails.
         */
        @Override
        public void onFinish() {// 计时完毕
            bt_get_verification_code.setText(R.string.revalidation);
            bt_get_verification_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程
            bt_get_verification_code.setClickable(false);// 防止重复点击
            // Shows whole seconds left: 42500 ms becomes 42 followed by the R.string.second text.
            bt_get_verification_code.setText(millisUntilFinished / 1000 + getString(R.string.second));
            // Sets the gray background on every tick.
            bt_get_verification_code.setBackgroundResource(R.color.bg_gray_dark);
        }
    }
}
