/*
 * Shows which QQ, WeChat and Facebook accounts are bound to the user's account, lets the user bind
 * or unbind each one, and opens phone-number editing. On every resume, getDatas fetches the
 * binding record into requstResult, and initPage turns each field into a bound or unbound label.
 * The row click handlers read that same record to choose between an unbind confirmation and a
 * platform login. Each login path ends in bind with its own type code: QQ through BaseUiListener
 * ("1"), WeChat through a WXEvent posted on EventBus ("2"), and Facebook through the Graph "me"
 * request ("3").
 */
package com.bralarel.ejianli.ui.personnel.center;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.WXEvent;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号设置
 */
public class AccountSettingActivity extends BaseActivity {

    private LinearLayout ll_modify_tel;
    private TextView tv_tel;

    private LinearLayout ll_qq;
    private TextView tv_qq_bound_state;

    private LinearLayout ll_wechat;
    private TextView tv_wechat_state;

    private LinearLayout ll_facebook;
    private TextView tv_facebook_state;

    /**
     * Last binding record parsed from the getUserBind response; it stays null until the first
     * successful fetch, and the row click handlers dereference it.
     */
    private RequstResult requstResult;

    /**
     * Replaced in getQQWxId by the manifest meta-data value before Tencent.createInstance reads
     * it.
     */
    private String tencent_id = "YOUR_TENCENT_APP_ID";
    private Tencent mTencent;
    /**
     * Set by the Graph callback just before bind("3") sends it as thirdID.
     */
    private String facebookId;

    /**
     * Static, so it is shared by every instance of this activity; it is created in onCreate and
     * unregistered in onDestroy.
     */
    private static IWXAPI WXapi;

    private String WX_APP_ID = "YOUR_WX_APP_ID";
    /**
     * Filled from the WXEvent in onEvent immediately before bind("2") reads it.
     */
    private String wxOpenid;
    /**
     * Receives the Facebook login result only if onActivityResult forwards it.
     */
    private CallbackManager callbackManager;//facebook回调


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_account_setting);
        fetchIntent();
        bindViews();
        bindListeners();
        initDatas();
        // Must run before the Tencent and WeChat clients are created below, because both read
        // tencent_id and WX_APP_ID, which this call overwrites.
        getQQWxId();//获取QQ与微信的id
        mTencent = Tencent.createInstance(tencent_id, getApplicationContext());

        //wx
        WXapi = WXAPIFactory.createWXAPI(getApplicationContext(), WX_APP_ID, true);
        // Registers with the same id used to create the client; onDestroy undoes this
        // registration.
        WXapi.registerApp(WX_APP_ID);

        //facebook
        initFacebook();
    }

    /**
     * 获取微信与QQ的id
     */
    private void getQQWxId() {
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // TENCENT_ID is stored as an integer in the meta-data and turned into a decimal string
            // here; if the key is absent, Bundle.getInt returns 0, so the id becomes "0".
            tencent_id = "" + appInfo.metaData.getInt("TENCENT_ID");
            WX_APP_ID = appInfo.metaData.getString("WX_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * fb回调
     */
    private void initFacebook() {
        callbackManager = CallbackManager.Factory.create();
        // Registered once per activity instance; the callbacks fire only when onActivityResult
        // passes results to callbackManager.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is used only to ask for the user's profile; binding waits for the
                // Graph response.
                Log.e("tag", "token received");
                //构建获取用户信息请求
                getLoginInfo(loginResult.getAccessToken());


            }

            // A cancelled Facebook login leaves the binding state unchanged.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                Log.e("tag", "e: " + e);
            }
        });
    }

    //获取用户信息
    public void getLoginInfo(AccessToken accessToken) {
        // Runs asynchronously; when the response carries a profile object, its id becomes
        // facebookId and bind("3") is sent, while a null object ends the flow without binding.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {

            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (object != null) {
                    String id = object.optString("id");
                    object.optString("name");
                    facebookId = id;

                    bind("3");

                }
            }
        });
        Bundle parameters = new Bundle();
        // Many profile fields are requested, but only "id" is read in the callback.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, and EventBus throws if a subscriber
        // registers twice, so registration is guarded; it is removed only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void fetchIntent() {

    }

    private void bindViews() {
        ll_modify_tel = (LinearLayout) findViewById(R.id.ll_modify_tel);
        tv_tel = (TextView) findViewById(R.id.tv_tel);

        ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
        tv_qq_bound_state = (TextView) findViewById(R.id.tv_qq_bound_state);

        ll_wechat = (LinearLayout) findViewById(R.id.ll_wechat);
        tv_wechat_state = (TextView) findViewById(R.id.tv_wechat_state);

        ll_facebook = (LinearLayout) findViewById(R.id.ll_facebook);
        tv_facebook_state = (TextView) findViewById(R.id.tv_facebook_state);
    }

    private void initDatas() {
        setBaseTitle(getString(R.string.acount_setting));

    }

    private void bindListeners() {
        /**
         * 绑定或解绑QQ
         */
        ll_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty qq value means an account is already bound, so the user confirms and
                // the last listener argument calls unbind(1); otherwise a QQ login starts.
                if (!StringUtil.isNullOrEmpty(requstResult.qq)) {//已经绑定qq，解绑
                    Util.showDialog(context, getString(R.string.whether_the_unbundling) + "qq?", getString(R.string.no), getString(R.string.yes), null, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unbind(1);
                        }
                    });
                } else {
                    // Any existing QQ session is logged out first, so the login below always shows
                    // the QQ authorization; the result comes back through onActivityResult to a
                    // BaseUiListener.
                    if (mTencent.isSessionValid()) {
                        mTencent.logout(context);
                    }
                    if (!mTencent.isSessionValid()) {
                        mTencent.login(AccountSettingActivity.this, "all", new BaseUiListener());
                    }
                }
            }
        });


        /**
         * 微信绑定解绑
         */
        ll_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullOrEmpty(requstResult.wechat)) {
                    Util.showDialog(context, getString(R.string.whether_the_unbundling) + getString(R.string.wechat) + "?", getString(R.string.no), getString(R.string.yes), null, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unbind(2);
                        }
                    });
                } else {
                    // Requests WeChat authorization with the user-info scope; this class sees the
                    // outcome only through onEvent, which takes a WXEvent carrying the openId.
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo";
                    WXapi.sendReq(req);
                }
            }
        });

        /**
         * FaceBook
         */
        ll_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullOrEmpty(requstResult.facebook)) {
                    Util.showDialog(context, getString(R.string.whether_the_unbundling) + "Facebook?", getString(R.string.no), getString(R.string.yes), null, new DialogButtonOnClickListener() {
                        @Override
                        public void onClick(View v) {
                            unbind(3);
                        }
                    });
                } else {
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    // Both branches end in the same login call; a still-valid token is logged out
                    // first so the user authorizes again and onSuccess fires with a fresh token.
                    if ((accessToken != null) && !accessToken.isExpired()) {
                        //注销下，强制再登陆一遍
                        LoginManager.getInstance().logOut();
                        //传参是请求的数据内容，具体看Facebook文档
                        LoginManager.getInstance().logInWithReadPermissions(AccountSettingActivity.this, Arrays.asList("public_profile", "user_friends"));

                    } else {
                        LoginManager.getInstance().logInWithReadPermissions(AccountSettingActivity.this, Arrays.asList("public_profile", "user_friends"));
                    }

                }
            }
        });


        /**
         * 电话修改
         */
        ll_modify_tel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the user returns, onResume calls getDatas again, so tv_tel reflects any
                // change.
                Intent intent = new Intent(context, ModifyTelActivity.class);
                startActivity(intent);
            }
        });
    }


    /**
     * Delivered on the main thread because bind shows a dialog and the response handling touches
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WXEvent event) {
        wxOpenid = event.openId;
        bind("2");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The EventBus unregister below mirrors the guarded register in onStart.
        WXapi.unregisterApp();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //facebook回调
        callbackManager.onActivityResult(requestCode, resultCode, data);

        //QQ登录与分享的请求码
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());

        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        AppEventsLogger.activateApp(this);
        // Refetching on every resume updates the labels after returning from the login screens or
        // from ModifyTelActivity.
        getDatas();
    }


    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * 绑定第三方id
     *
     * @param type
     */
    private void bind(String type) {
       // Sends a PUT to bindThirdID with a JSON body of thirdType plus the matching platform id.
       // For example, bind("2") with wxOpenid "abc" sends {"thirdType":"2","thirdID":"abc"}.
       final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
         RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);

        Map<String, String> hasMap = new HashMap<String, String>();
        Util.getCurrentUser(context);

        hasMap.put("thirdType", "" + type);//1-QQ 2-微信 3-Facebook
        // Gson leaves out map entries whose value is null by default, so a missing id sends only
        // thirdType; a type other than "1" to "3" also sends only thirdType.
        if ("1".equals(type)) {
            hasMap.put("thirdID", mTencent.getOpenId());
        } else if ("2".equals(type)) {//2==微信
            hasMap.put("thirdID", wxOpenid);
        } else if ("3".equals(type)) {//3==facebook
            hasMap.put("thirdID", facebookId);
        }


        Gson gson = new Gson();
        try {
            // UTF-8 is always supported by Java, so the catch below is not expected to run.
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.bindThirdID, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                // A transport failure shows the network error toast and closes the progress
                // dialog.
                ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();

                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // errcode is compared as the string "200"; on success the binding record is
                    // refetched so the labels update, and any other code is passed to
                    // shortErrorMsg.
                    String errcode = json.getString("errcode");
                    json.getString("msg");
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, getString(R.string.modify_successfully));
                        getDatas();
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    getDatas();
                }
            }
        });
    }

    /**
     * 解除与第三方的绑定
     *
     * @param type
     */
    private void unbind(int type) {

        // Same request shape as bind, but the body carries only thirdType, the int type written as
        // "1", "2" or "3", and it goes to unbindThirdID.
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);

        Map<String, String> hasMap = new HashMap<String, String>();
        Util.getCurrentUser(context);

        hasMap.put("thirdType", "" + type);//1-QQ 2-微信 3-Facebook

        Gson gson = new Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.PUT, ConstantUtils.unbindThirdID, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();

                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    json.getString("msg");
                    // Unlike bind, a successful unbind does not refetch; it returns RESULT_OK to
                    // the caller and closes this screen.
                    if (errcode.equals("200")) {
                        ToastUtils.shortgmsg(context, getString(R.string.modify_successfully));
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    getDatas();
                }
            }
        });
    }

    /**
     * 获取数据
     */
    private void getDatas() {
        loadStart();
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);


        // A cache expiry of 0 keeps the xUtils GET cache from answering, so each call reaches the
        // server and shows current bindings.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserBind, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // loadNonet switches the BaseActivity page to its no-network state; onReloadClick
                // retries from there.
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errcode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");

                    UtilLog.e("tag", responseInfo.result);
                    // The page is marked loaded only when errcode parses to 200; any other code
                    // shows an error toast and the no-network state.
                    if (Integer.parseInt(errcode) == 200) {
                        loadSuccess();
                        // msg holds the payload as JSON text, which is parsed again; its "bind"
                        // member is mapped onto RequstResult.
                        jsonObject = new JSONObject(msg);
                        requstResult = JsonUtils.ToGson(jsonObject.getString("bind"), RequstResult.class);
                        initPage();
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                        loadNonet();
                    }

                } catch (JSONException e) {
                    // A JSONException here leaves requstResult unchanged and shows the no-network
                    // state.
                    e.printStackTrace();
                    loadNonet();
                }
            }


        });


    }

    private void initPage() {
        // The phone number is shown exactly as the server returned it.
        tv_tel.setText(requstResult.phone);

        // Null and empty strings both count as unbound, which matches the test the click handlers
        // use to choose between binding and unbinding.
        if (StringUtil.isNullOrEmpty(requstResult.qq)) {
            tv_qq_bound_state.setText(getString(R.string.unbound));
        } else {
            tv_qq_bound_state.setText(getString(R.string.bound));
        }
        if (StringUtil.isNullOrEmpty(requstResult.wechat)) {
            tv_wechat_state.setText(getString(R.string.unbound));
        } else {
            tv_wechat_state.setText(getString(R.string.bound));
        }
        if (StringUtil.isNullOrEmpty(requstResult.facebook)) {
            tv_facebook_state.setText(getString(R.string.unbound));
        } else {
            tv_facebook_state.setText(getString(R.string.bound));
        }


    }

    @Override
    public void onReloadClick() {
        // Called after a failed load, so the binding record is fetched again.
        super.onReloadClick();
        getDatas();
    }


    /**
     * Gson fills these fields by matching JSON keys to field names; this screen reads only
     * facebook, qq, wechat and phone.
     */
    class RequstResult implements Serializable {
        public String facebook;
        public String qq;
        public String wechat;
        public String email;
        public String phone;
        public String zone;
    }

    /**
     * QQ回调
     */
    private class BaseUiListener implements IUiListener {

        /**
         * QQ login result handler.
         */
        @Override
        public void onComplete(Object o) {
            UtilLog.e("TAG", "onComplete");
            // Assumes the QQ SDK hands back a JSONObject containing the token fields.
            JSONObject jsonObject = (JSONObject) o;

            try {
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openID = jsonObject.getString("openid");
                // The openid and token are stored on mTencent before binding, because bind("1")
                // reads the id back through mTencent.getOpenId().
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(token, expires);
                bind("1");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError e) {
            // Errors are only logged; the user sees no message and the binding state is left as it
            // was.
            UtilLog.e("onError:", "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            // A cancelled QQ login is only logged.
            UtilLog.e("onCancel", "");

        }
    }

}
