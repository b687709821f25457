/*
 * Shows the signed-in user's signature image fetched from the server, with a link to the screen
 * that changes it. onResume calls getData(), so the image loads on first show and again after
 * returning from the change screen; the reload action does the same. getData() sends an authorized
 * GET, parses the reply's "msg" text into SignatureInfo and loads its image address into iv_auth,
 * whose height is set to two thirds of the screen width.
 */
package com.bralarel.ejianli.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LookAutographNetActivity extends BaseActivity {
    private ImageView iv_auth;
    private TextView tv_change;
    /**
     * Read once in onCreate from shared preferences; null when no token is stored.
     */
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_look_autograph_net);
        setBaseTitle(getString(R.string.my_signature));
        fetchIntent();
        bindViews();
        bindListener();

    }

    private void bindListener() {
        tv_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the change screen; the new signature shows up because onResume fetches it
                // again on return.
                Intent intent = new Intent(context, AutographNetActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        getData();
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getData();
    }

    private void getData() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // Adds further common headers on top of the Authorization header set just above.
        Util.putRequestParamsHeader(context,params);
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, ConstantUtils.getUserSignature, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtils.shortgmsg(context, context.getString(R.string.net_error));
                loadNonet();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getUserSignature", responseInfo.result.toString());
                // loadSuccess() runs for any reply that arrives, before errcode or the JSON body
                // is checked.
                loadSuccess();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String code = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    // errcode is compared as a string; any other value is passed to shortErrorMsg,
                    // and a reply without "errcode" or "msg" throws JSONException, which is only
                    // logged.
                    if (code.equals("200")) {
                        SignatureInfo signatureInfo = JsonUtils.ToGson(msg, SignatureInfo.class);
                        BitmapUtils utils = new BitmapUtils(context);
                        utils.configDefaultLoadingImage(R.drawable.isloading);
                        utils.configDefaultLoadFailedImage(R.drawable.isloading);
                        utils.display(iv_auth, signatureInfo.getSignature());
                        int screenWidth = Util.getScreenWidth(context);
                        // Division comes first in integer math: a width of 1080 gives 1080 / 3 * 2
                        // = 720, and a width of 1081 also gives 720.
                        int imageViewHight = screenWidth / 3 * 2;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_auth.getLayoutParams();
                        layoutParams.width = screenWidth;
                        layoutParams.height = imageViewHight;
                        iv_auth.setLayoutParams(layoutParams);
                    } else {
                        ToastUtils.shortErrorMsg(context, code);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void bindViews() {
        iv_auth = (ImageView) findViewById(R.id.iv_auth);
        tv_change = (TextView) findViewById(R.id.tv_change);
    }

    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
    }

    /**
     * Target type for the "msg" text parsed in getData(); getSignature() supplies the image
     * address passed to BitmapUtils.display.
     */
    private class SignatureInfo {
        private String signature;

        public String getSignature() {
            return signature;
        }

        public void setSignature(String signature) {
            this.signature = signature;
        }
    }
}
