/*
 * Runs the sign-in screen: a user logs in with an account and password, or through QQ, WeChat or
 * Facebook, and every route ends in login(loginType) with type "0" (account), "1" (QQ), "2"
 * (WeChat) or "3" (Facebook). login posts a JSON body to ConstantUtils.login, and the reply's
 * errcode and user status decide what happens next. A normal user's session is written to SpUtils,
 * the friend list is loaded into UserDao, MainActivity opens and this screen finishes. A
 * third-party account the server does not know (errcode 210) is sent to Registered for a result,
 * and RESULT_OK runs login again with the same type. The third-party ids live in fields (the
 * Tencent open id, wxOpenid, facebookId), and these must be set before login reads them;
 * auto-login in onCreate restores them from preferences.
 */
package com.bralarel.ejianli.ui.registerlogin;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.MainActivity;
import com.bralarel.ejianli.bean.AddressListInfo;
import com.bralarel.ejianli.bean.NewUserInfo;
import com.bralarel.ejianli.bean.UserResult;
import com.bralarel.ejianli.bean.WXEvent;
import com.bralarel.ejianli.db.UserDao;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.Registered;
import com.bralarel.ejianli.ui.personnel.center.ModifyPasswordActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.DataCleanManager;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.MD5Utils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.NetPopWindow;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.easeui.domain.EaseUser;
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
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes used when Registered is started from the errcode 210 branch; onActivityResult
     * maps each one back to login type "1", "2" or "3".
     */
    private static final int QQ_LOGIN = 1;//QQ登录
    private static final int WEIXIN = 2;//微信登录
    private static final int FACEBOOK = 3;//Facebook登录
    private EditText et_username, et_password;
    private TextView tv_miss_pwd, tv_regist,
            tv_weixin, tv_qq, tv_facebook,tv_fuwuqiaddress;
    private Button btn_login;
    private ImageView iv_top;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at this activity, so a
     * newer instance is never cleared by an older one being destroyed; the server picker popup and
     * the empty-field toast use it as their context.
     */
    public static Login instance;
    private boolean isConflictDialogShow;
    private boolean isLogout;
    private ProgressBar pb_login;
    private UserResult userResult;
    private RelativeLayout rl_login;
    private String isAutoLogin;
    /**
     * Replaced in getQQWxId from the manifest meta-data before the Tencent and WeChat SDK objects
     * are created; the initial value is kept only if that lookup throws NameNotFoundException.
     */
    private String tencent_id = "YOUR_TENCENT_APP_ID";
    private Tencent mTencent;
    private String nickname;
    /**
     * Static, so it is shared by every instance of this activity; it is registered in onCreate and
     * unregistered in onDestroy.
     */
    private static IWXAPI WXapi;
    private String WX_APP_ID = "YOUR_WX_APP_ID";
    private String wxOpenid;
    private String wxNickname;
    private UserInfo qqInfo;
    private CallbackManager callbackManager;
    private String facebookId;
    private String facebookName;
    /**
     * Parallel to addressUrl: entry i here is the label shown for URL i. Both initData and the
     * server picker index the two arrays with the same i, so they must keep the same length and
     * order.
     */
    private String[] addressName = {"外网正式", "外网测试", "内网测试", "张三", "李四","王五"};
    private String[] addressUrl = {"http://www.server.example:8050/app/api",
            "http://www.server.example:8080/app_test/api",
            "http://192.168.1.251:8080/app/api", "http://192.168.1.233:8050/app/api","http://192.168.1.236:8080/app/api",
    "http://192.168.1.242:8081/app/api"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is installed, so this comes
        // before super.onCreate and setViewLoad.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_login, 0, R.id.rl_login);
        instance = this;
        // Must run before the two SDK factories below, because they read tencent_id and WX_APP_ID.
        getQQWxId();
        mTencent = Tencent.createInstance(tencent_id, getApplicationContext());
        WXapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        WXapi.registerApp(WX_APP_ID);
        initFacebook();
        // Order matters: initView fills the widget fields that initOnClick and initAutoLogin use,
        // and auto-login can call login at once, which touches btn_login, et_username and
        // pb_login.
        fetchIntent();
        initView();
        initOnClick();
        initAutoLogin();
        // The server picker label is hidden and initData is not called here, so the picker stays
        // out of reach in this flow.
        tv_fuwuqiaddress.setVisibility(View.GONE);
    }

    /**
     * Finds the addressUrl entry equal to the current ConstantUtils.base_url_host by linear search
     * and shows the label at the same index; the loop stops at the first match.
     */
    private void initData(){
        int index=-1;
        for (int i=0;i<addressUrl.length;i++){
            if(ConstantUtils.base_url_host.equals(addressUrl[i])){
                index=i;
                break;
            }
        }
        tv_fuwuqiaddress.setText(addressName[index]);
    }

    /**
     * 初始化Facebook账号登录
     */
    private void initFacebook() {
        // The Facebook LoginManager reports its result through this manager only when
        // onActivityResult forwards activity results to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.e("tag", "facebook login success");
                        // A successful Facebook login still needs the user's id and name, so a
                        // Graph "me" request is made before the app's own login is called.
                        getLoginInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("tag", "e: " + e);
                    }
                });
    }

    /**
     * 获取Facebook用户信息
     *
     * @param accessToken 需要参数
     */
    public void getLoginInfo(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // If the Graph request yields no object, nothing further happens and no
                        // app login is attempted.
                        if (object != null) {
                            String id = object.optString("id");
                            String name = object.optString("name");
                            facebookId = id;
                            facebookName = name;
                            // Only facebookId is sent as the loginID; facebookName is used only as
                            // the nickname handed to Registered when the server answers 210.
                            login("3");
                        }
                    }
                });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Reads TENCENT_ID as an int and turns it into a string; reads WX_ID as a string. If the
     * package lookup fails, the exception is only printed and the field values stay as they were.
     */
    private void getQQWxId() {
        try {
            ApplicationInfo info = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            tencent_id = info.metaData.getInt("TENCENT_ID") + "";
            WX_APP_ID = info.metaData.getString("WX_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void fetchIntent() {
        // Set by whoever starts this screen after a forced logout, so the user sees why they are
        // back at sign-in.
        if (getIntent().getBooleanExtra("isLogout", false)) {
            ToastUtils.imgmsg(context, getString(R.string.accout_logged_prompt), false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the screen, so the isRegistered guard keeps the
        // subscriber from being registered twice. Unregistering happens only in onDestroy, so
        // WXEvent is delivered even while the screen is stopped.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void initView() {
        et_username = (EditText) findViewById(R.id.et_username);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_miss_pwd = (TextView) findViewById(R.id.tv_miss_pwd);
        btn_login = (Button) findViewById(R.id.btn_login);
        tv_regist = (TextView) findViewById(R.id.tv_register);
        pb_login = (ProgressBar) findViewById(R.id.pb_login);
        rl_login = (RelativeLayout) findViewById(R.id.rl_login);
        tv_weixin = (TextView) findViewById(R.id.tv_weixin);
        tv_qq = (TextView) findViewById(R.id.tv_qq);
        tv_facebook = (TextView) findViewById(R.id.tv_facebook);
        tv_fuwuqiaddress= (TextView) findViewById(R.id.tv_fuwuqiaddress);
    }

    private void initAutoLogin() {
        // Auto-login needs both autologin "YES" and a stored status of "1"; only saveSpData writes
        // status, and only for a normal user. For example, logintype "2" with thirdid "abc" sets
        // wxOpenid to "abc", which login then sends as the loginID. In any other case all
        // preferences and the internal cache are wiped, so an account that never reached a normal
        // login leaves nothing behind.
        isAutoLogin = SpUtils.getInstance(getApplicationContext()).get("autologin", "NO");
        String statu = SpUtils.getInstance(getApplicationContext()).get("status", null);
        if (isAutoLogin.equals("YES") && "1".equals(statu)) {
            String loginId = SpUtils.getInstance(getApplicationContext()).get("loginid", null);
            String loginPwd = SpUtils.getInstance(getApplicationContext()).get("loginpwd", null);
            String loginType = SpUtils.getInstance(getApplicationContext()).get("logintype", null);
            String thirdId = SpUtils.getInstance(getApplicationContext()).get("thirdid", null);
            if ("1".equals(loginType)) {
                mTencent.setOpenId(thirdId);
            } else if ("2".equals(loginType)) {
                wxOpenid = thirdId;
            } else if ("3".equals(loginType)) {
                facebookId = thirdId;
            }
            et_username.setText(loginId);
            et_password.setText(loginPwd);
            login(loginType);
        } else {
            et_username.setText("");
            et_password.setText("");
            SpUtils.getInstance(getApplicationContext()).clear();
            DataCleanManager.cleanInternalCache(getApplicationContext());
        }
    }

    private void initOnClick() {
        btn_login.setOnClickListener(this);
        tv_regist.setOnClickListener(this);
        tv_miss_pwd.setOnClickListener(this);
        tv_weixin.setOnClickListener(this);
        tv_qq.setOnClickListener(this);
        tv_facebook.setOnClickListener(this);
        tv_fuwuqiaddress.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds one popup row per address, with a name and a listener for each; index is
            // copied into a final local so that each listener keeps its own position. Choosing a
            // row with a non-empty URL rewrites ConstantUtils.base_url_host through a Util helper
            // and updates the label, while an empty URL only shows a toast.
            case R.id.tv_fuwuqiaddress:
                List<View.OnClickListener> listenerList=new ArrayList<>();
                List<String > nameAddressList=new ArrayList<>();
                for(int i=0;i<addressName.length;i++){
                    nameAddressList.add(addressName[i]);
                    final int index=i;
                    listenerList.add(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!TextUtils.isEmpty(addressUrl[index])){
                                Util.decompileClassFieldVale(new ConstantUtils(),ConstantUtils.base_url_host,addressUrl[index]);
                                tv_fuwuqiaddress.setText(addressName[index]);
                            }else{
                                ToastUtils.shortgmsg(context,"暂无正式地址，请切换其他地址");
                            }
                        }
                    });
                }

                NetPopWindow basePopWindow=new NetPopWindow(instance,nameAddressList,null,listenerList);
                basePopWindow.showPopupWindow(rl_login);
                break;
            case R.id.btn_login://登录
                // Type "0" is the account and password login; login checks for empty fields
                // itself.
                login("0");

                break;
            case R.id.tv_miss_pwd://忘记密码
                Intent forgetIntent = new Intent(context, ModifyPasswordActivity.class);
                forgetIntent.putExtra("pageType", 1);
                startActivity(forgetIntent);
                break;
            case R.id.tv_weixin://微信登录
                // The WeChat result does not come back through onActivityResult; it arrives as a
                // WXEvent handled by onEvent, which calls login("2").
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo";
                WXapi.sendReq(req);
                break;
            case R.id.tv_qq://QQ登录
                // Any existing QQ session is logged out first, so the second check always passes
                // and a fresh authorization runs each time; BaseUiListener receives the result.
                if (mTencent.isSessionValid()) {
                    mTencent.logout(this);
                }
                if (!mTencent.isSessionValid()) {
                    mTencent.login(this, "all", new BaseUiListener());
                }
                break;
            case R.id.tv_facebook://Facebook登录
                // Both branches open the same login request with the same permissions; a valid
                // existing token is first logged out, so the Facebook dialog is always shown.
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                if (accessToken == null || accessToken.isExpired()) {
                    LoginManager.getInstance().logInWithReadPermissions(this,
                            Arrays.asList("public_profile", "user_friends"));
                } else {
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().logInWithReadPermissions(this,
                            Arrays.asList("public_profile", "user_friends"));
                }
                break;
            case R.id.tv_register://去注册
                Intent intent = new Intent(this, Registered.class);
                // Preferences are cleared before registering, and thirdType "0" marks a plain
                // account registration as opposed to a third-party one.
                SpUtils.getInstance(getApplicationContext()).clear();
                intent.putExtra("thirdType", "0");
                startActivity(intent);
                break;
        }
    }

    /**
     * 自定义事件监听收到微信登录的消息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(WXEvent event) {
        // Runs on the main thread because of the Subscribe annotation, so login can touch the
        // views directly.
        wxOpenid = event.openId;
        wxNickname = event.nickname;
        login("2");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerApp in onCreate; the static WXapi is shared, so this affects any
        // other live instance too.
        WXapi.unregisterApp();
        if (instance == this) {
            instance = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook manager; without this the FacebookCallback
        // from initFacebook would never fire.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // QQ SDK request codes
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, new BaseUiListener());
        }
        // Codes 1, 2 and 3 come back from Registered started in the 210 branch. On RESULT_OK,
        // login runs again with the same type so the newly registered third-party account can sign
        // in, using the id still held in the matching field.
        if (requestCode == QQ_LOGIN && resultCode == RESULT_OK) {//QQ登录
            login("1");
        } else if (requestCode == WEIXIN && resultCode == RESULT_OK) {//微信登录
            login("2");
        } else if (requestCode == FACEBOOK && resultCode == RESULT_OK) {//Facebook登录
            login("3");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logs 'install' and 'app activate' App Events.
        AppEventsLogger.activateApp(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Logs 'app deactivate' App Event.
        AppEventsLogger.deactivateApp(this);
    }

    /**
     * 登录程序代码
     */
    private void login(final String loginType) {
        // The button stays disabled while a request is in flight; it is enabled again in both HTTP
        // callbacks and in the empty-field branch.
        btn_login.setClickable(false);
        final String username = et_username.getText().toString().trim();
        final String password = et_password.getText().toString().trim();
        // 验证登录信息不能为空
        if (!"0".equals(loginType) || (!username.isEmpty() && !password.isEmpty()) || !"0".equals(loginType)) {
            pb_login.setVisibility(View.VISIBLE);
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            Map<String, String> hasMap = new HashMap<String, String>();
            // The JSON body is built here. Type "0" sends the username and the MD5 of the
            // password, and each third-party type sends only its open id as loginID; all types add
            // loginType, e.g. {"loginID":"abc","loginType":"2"}. If MD5Utils throws, the password
            // key is left out and the request is still sent.
            if ("0".equals(loginType)) {
                try {
                    hasMap.put("password", MD5Utils.encode(password));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hasMap.put("loginID", username);
            } else if ("1".equals(loginType)) {
                hasMap.put("loginID", mTencent.getOpenId());
            } else if ("2".equals(loginType)) {
                hasMap.put("loginID", wxOpenid);
            } else if ("3".equals(loginType)) {
                hasMap.put("loginID", facebookId);
            }
            hasMap.put("loginType", loginType);
            Gson gson = new Gson();
            try {
                // If UTF-8 were unsupported, the body would stay unset and the POST would go out
                // without it.
                params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            httpUtils.send(HttpRequest.HttpMethod.POST, ConstantUtils.login,
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onFailure(HttpException error, String msg) {
                            ToastUtils.shortgmsg(context, getString(R.string.net_error));
                            pb_login.setVisibility(View.GONE);
                            btn_login.setClickable(true);
                            UtilLog.e("tag", msg.toString());
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> resultstr) {
                            btn_login.setClickable(true);
                            // The raw reply is stored under "userinfo" before errcode is checked;
                            // getFriends later parses that stored string to build the current
                            // user's own contact entry.
                            UtilLog.e("tag2", resultstr.result.toString());
                            try {
                                JSONObject json = new JSONObject(resultstr.result);
                                SpUtils.getInstance(getApplicationContext()).save("userinfo", resultstr.result);
                                String errcode = json.getString("errcode");
                                String msg = json.getString("msg");
                                if (Integer.parseInt(errcode) == 200) {
                                    UtilLog.e("tag", msg);
                                    // The reply's msg field is itself a JSON string, so it is
                                    // parsed a second time into UserResult.
                                    userResult = JsonUtils.ToGson(msg,
                                            UserResult.class);
                                    int status = userResult.user.status;
                                    //环信userid
                                    int chatUserName = Util.parseInt(userResult.user.user_id);
                                    //环信环信Id密码
                                    String chatPassword = password;
                                    // These values are saved before the status is known. Statuses
                                    // 0 and 3 wipe them again with clear(), while status 2 keeps
                                    // them and only hides the progress bar. The next auto-login
                                    // still needs a stored status of "1".
                                    SpUtils.getInstance(getApplicationContext()).save("loginid", username);
                                    SpUtils.getInstance(getApplicationContext()).save("loginpwd", password);
                                    SpUtils.getInstance(getApplicationContext()).save("autologin", "YES");
                                    SpUtils.getInstance(getApplicationContext()).save("localuserid", "" + chatUserName);
                                    if (status == 2) {
                                        pb_login.setVisibility(View.GONE);
                                    } else if (status == 1) {//正常用户
                                        // Only this branch writes the session through saveSpData,
                                        // and it does so before getFriends sends its request.
                                        // getFriends is asynchronous and keeps running after
                                        // finish(); it uses Login.this as the UserDao context.
                                        saveSpData();
                                        SpUtils.getInstance(context).save("user_result", msg);
                                        Util.clearCurrentUser();
                                        Util.clearCurrentProject();
                                        getFriends();
                                        pb_login.setVisibility(View.GONE);
                                        Intent intent = new Intent(Login.this, MainActivity.class);
                                        intent.putExtra("chatUserName", "" + chatUserName);
                                        // chatPassword is the trimmed text from the password
                                        // field, so it is empty for third-party logins unless
                                        // auto-login refilled it.
                                        intent.putExtra("chatPassword", "" + chatPassword);
                                        startActivity(intent);
                                        // logintype and thirdid are saved only here, for a normal
                                        // user, so that initAutoLogin can restore the matching id
                                        // field next time; for type "0" getThirdId returns null.
                                        SpUtils.getInstance(getApplicationContext()).save("logintype", loginType);
                                        SpUtils.getInstance(getApplicationContext()).save("thirdid", getThirdId(loginType));
                                        finish();
                                    } else if (status == 0) {//未审核
                                        pb_login.setVisibility(View.GONE);
                                        ToastUtils.shortgmsg(context, getString(R.string.user_not_reviewed));
                                        SpUtils.getInstance(getApplicationContext()).clear();
                                    } else if (status == 3) {//非法用户
                                        pb_login.setVisibility(View.GONE);
                                        ToastUtils.shortgmsg(context, getString(R.string.illegal_user));
                                        SpUtils.getInstance(getApplicationContext()).clear();
                                    }
                                }else if (Integer.parseInt(errcode) == 210) {
                                    pb_login.setVisibility(View.GONE);
                                    Intent intent = new Intent(Login.this, Registered.class);
                                    SpUtils.getInstance(getApplicationContext()).clear();
                                    if ("1".equals(loginType)) {//QQ
                                        intent.putExtra("nickname", nickname);
                                        intent.putExtra("thirdID", mTencent.getOpenId());
                                        intent.putExtra("thirdType", loginType);
                                        Login.this.startActivityForResult(intent, QQ_LOGIN);
                                    } else if ("2".equals(loginType)) {//微信
                                        intent.putExtra("nickname", wxNickname);
                                        intent.putExtra("thirdID", wxOpenid);
                                        intent.putExtra("thirdType", loginType);
                                        Login.this.startActivityForResult(intent, WEIXIN);
                                    } else if ("3".equals(loginType)) {//Facebook
                                        intent.putExtra("nickname", facebookName);
                                        intent.putExtra("thirdID", facebookId);
                                        intent.putExtra("thirdType", loginType);
                                        Login.this.startActivityForResult(intent, FACEBOOK);
                                    }
                                } else {
                                    pb_login.setVisibility(View.GONE);
                                    // Any other errcode is passed as is to
                                    // ToastUtils.shortErrorMsg to be shown to the user.
                                    ToastUtils.shortErrorMsg(context,errcode);
                                }
                            } catch (JSONException e) {
                                // A reply that is not valid JSON, or lacks errcode or msg, is
                                // reported as a network error.
                                e.printStackTrace();
                                pb_login.setVisibility(View.GONE);
                                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                            }
                        }
                    });
        } else {
            // Reached only for type "0" with an empty field, so this shows the empty-field toast
            // and enables the button again.
            if (username.isEmpty() || password.isEmpty()) {
                ToastUtils.shortgmsg(instance, getString(R.string.username_or_password_cannot_empty));
                btn_login.setClickable(true);
            }
        }
    }

    /**
     * Uses the same type-to-id mapping as the loginID choice in login, so the id saved for
     * auto-login is the one that was sent; type "0" or any other value returns null.
     */
    private String getThirdId(String loginType) {
        if ("1".equals(loginType)) {
            return mTencent.getOpenId();
        } else if ("2".equals(loginType)) {
            return wxOpenid;
        } else if ("3".equals(loginType)) {
            return facebookId;
        }
        return null;
    }

    /**
     * 环信登录
     */
    private void loginChat(final int chatUserName, final String chatPassword) {
        // The chat user name is the numeric user id as text, and the chat password is the MD5 of
        // the MD5 of the given password. If the hashing throws, the exception is only printed and
        // no chat login is tried.
        String chatUserId = "" + chatUserName;
        String password = null;
        try {
            password = MD5Utils.encode(MD5Utils.encode(chatPassword));
            EMChatManager.getInstance().login(chatUserId,
                    password, new EMCallBack() {//回调
                        @Override
                        public void onSuccess() {
                            Log.i("EMLogin", "环信登录成功");
                            // Groups and conversations are loaded only after the chat login
                            // succeeds.
                            EMGroupManager.getInstance().loadAllGroups();
                            EMChatManager.getInstance().loadAllConversations();
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }

                        @Override
                        public void onError(final int code, final String message) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Log.i("EMLogin", "环信登录失败" + message);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.shortgmsg(getApplicationContext(), getString(R.string.login_failed));
                                            // Shows the failure dialog on the UI thread, since the
                                            // error callback may arrive on another thread. "Yes"
                                            // calls loginChat again with the same arguments, which
                                            // can repeat with no limit; "No" does nothing.
                                            Util.showDialog(Login.this, getString(R.string.chat_login_fail_prompt),
                                                    getString(R.string.no),
                                                    getString(R.string.yes),
                                                    new DialogButtonOnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                        }
                                                    }, new DialogButtonOnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            loginChat(chatUserName, chatPassword);
                                                        }
                                                    });
                                        }
                                    });
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void saveSpData() {
        // Copies the parsed session fields into preferences. Status is stored as a string, which
        // initAutoLogin compares with "1"; numeric fields are joined with "" and so become text,
        // including "null" for missing values.
        SpUtils.getInstance(context).save("token", userResult.token);
        SpUtils.getInstance(context).save("user_id", userResult.user.user_id);
        SpUtils.getInstance(context).save("user_pic", userResult.user.user_pic);
        SpUtils.getInstance(context).save("user_name", userResult.user.name);
        SpUtils.getInstance(context).save("status", "" + userResult.user.status);
        SpUtils.getInstance(context).save("user_zone", "" + userResult.user.zone);
        SpUtils.getInstance(context).save("user_phone", "" + userResult.user.phone);
        SpUtils.getInstance(context).save("user_password", "" + userResult.user.password);
    }

    protected void getFriends() {
        // Fetches the friend list and stores it with the current user and a fixed service contact
        // in UserDao; a failed request is only logged, and a reply whose errcode is not "200" is
        // ignored.
        String url = ConstantUtils.getfriends_url;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        httpUtils.send(HttpRequest.HttpMethod.GET,
                url, params, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Log.i("friend", msg.toString());
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> resultstr) {
                        try {
                            JSONObject json = new JSONObject(resultstr.result);
                            String errcode = json.getString("errcode");
                            String msg = json.getString("msg");
                            if (errcode.equals("200")) {
                                AddressListInfo friend = JsonUtils.ToGson(
                                        resultstr.result, AddressListInfo.class);
                                List<AddressListInfo.MsgEntity.FriendsEntity> friends = friend.getMsg().getFriends();
                                // Keyed by user id as a string, so duplicate friend entries
                                // collapse to the last one; for example, two entries with user_id
                                // 7 leave a single "7" contact.
                                Map<String, EaseUser> users = new HashMap<String, EaseUser>();
                                for (int i = 0; i < friends.size(); i++) {
                                    EaseUser user = new EaseUser(friends.get(i).getUser_id() + "");
                                    user.setAvatar(friends.get(i).getUser_pic());
                                    user.setNick(friends.get(i).getName());
                                    user.setUsername(friends.get(i).getUser_id() + "");
                                    users.put(friends.get(i).getUser_id() + "", user);
                                }
                                UserDao dao = new UserDao(Login.this);
                                List<EaseUser> userslist = new ArrayList<EaseUser>(users.values());
                                String myinfo = SpUtils.getInstance(getApplicationContext()).get("userinfo", null);
                                // The current user comes from the raw login reply saved under
                                // "userinfo" in login, which is parsed again as NewUserInfo.
                                NewUserInfo userinfo = JsonUtils.ToGson(myinfo, NewUserInfo.class);
                                EaseUser user = new EaseUser(userinfo.getMsg().getUser().getUser_id() + "");
                                user.setAvatar(userinfo.getMsg().getUser().getUser_pic());
                                user.setNick(userinfo.getMsg().getUser().getName());
                                user.setUsername(userinfo.getMsg().getUser().getUser_id() + "");
                                userslist.add(user);
                                // A fixed service contact is added with an empty avatar and a
                                // nickname from the string resources, so it is stored on every
                                // load along with the friends.
                                EaseUser kefu = new EaseUser("dhytkefu");
                                kefu.setAvatar("");
                                kefu.setNick(getString(R.string.mica));
                                kefu.setUsername("dhytkefu");
                                userslist.add(kefu);
                                dao.add(userslist);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * QQ登录监听事件
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            UtilLog.e("TAG", "" + o.toString());
            JSONObject jsonObject = (JSONObject) o;
            try {
                String token = jsonObject.getString("access_token");
                String expires = jsonObject.getString("expires_in");
                String openID = jsonObject.getString("openid");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(token, expires);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            qqInfo = new UserInfo(Login.this, mTencent.getQQToken());
            qqInfo.getUserInfo(getQQinfoListener);
        }

        @Override
        public void onError(UiError e) {
            UtilLog.e("onError:", "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail);
        }

        @Override
        public void onCancel() {
            UtilLog.e("onCancel", "");
        }
    }

    /**
     * 获取QQ用户昵称
     */
    private IUiListener getQQinfoListener = new IUiListener() {

        @Override
        public void onCancel() {

        }

        @Override
        public void onComplete(Object response) {
            try {
                JSONObject jsonObject = (JSONObject) response;
                UtilLog.e("tag", jsonObject.toString());
                nickname = jsonObject.getString("nickname");
                login("1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {

        }
    };


}
