/*
 * Plays a live camera preview through the HCNetSDK, opened either from the add-device flow or from
 * a camera list. In the add flow the caller has already logged in, so onCreate reads the login
 * handle and channel from the intent and previews at once. In the list flow getCamera fetches the
 * camera and its share users, loginDevice logs in on a background task, and startPreview runs once
 * that login succeeds. loginId and playHandle carry the SDK handles from these steps to onDestroy,
 * which stops the preview and then logs out. The right title button either confirms the add flow
 * or opens a share-user picker, whose result updateShareUsers sends to the server.
 */
package com.bralarel.ejianli.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.CameraDetailsResult;
import com.bralarel.ejianli.bean.CameraShareUserResult;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.google.gson.Gson;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 监控播放。
 * 从添加设备进入（isFromAdd）：用已登录的 loginId 预览 startChannel + userPutChannel 通道，点“保存”以
 * RESULT_OK 返回，由 AddMonitorMachineActivity 保存设备。
 * 从列表进入（cameraId）：取设备详情，登录设备后预览；创建者（createId）可以修改共享用户。
 * 离开时停止预览并注销设备。
 */
public class MonitorPalyActivity extends BaseActivity {

    /**
     * Request code that onActivityResult matches to recognise the share-user picker's result.
     */
    private final int TO_SELECT_SHARE_PERSON = 1;

    private TextView tv_status;
    private TextView tv_share;

    private boolean isFromAdd;
    /**
     * SDK login handle; -1 means not logged in, and onDestroy only logs out when the handle is 0
     * or above.
     */
    private int loginId = -1;
    /**
     * Preview handle from NET_DVR_RealPlay_V40; -1 while no preview is running.
     */
    private int playHandle = -1;
    private String cameraId;
    /**
     * Id of the camera's creator, compared with the stored user_id to decide whether to offer
     * share editing.
     */
    private String createId;
    /**
     * Set in onDestroy so that a login finishing afterwards logs itself out instead of updating a
     * closed screen.
     */
    private boolean destroyed;
    /**
     * Users the camera is shared with; showShareUsers displays them and the picker receives them
     * as its starting selection.
     */
    private List<CameraShareUserResult.User> shareUseList;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_monitor_paly);
        tv_status = (TextView) findViewById(R.id.tv_monitor_paly_status);
        tv_share = (TextView) findViewById(R.id.tv_monitor_paly_share);
        Intent intent = getIntent();
        isFromAdd = intent.getBooleanExtra("isFromAdd", false);
        if (isFromAdd) {
            loginId = intent.getIntExtra("loginId", -1);
            setBaseTitle(intent.getStringExtra("title"));
            setRight1Text(getString(R.string.save));
            Bundle bundle = intent.getExtras();
            // The share list arrives as a Serializable extra; if it is absent this yields null,
            // which showShareUsers treats as no users.
            shareUseList = (List<CameraShareUserResult.User>) bundle.getSerializable("shareUseList");
            showShareUsers();
            // The preview channel is the device's start channel plus the channel number the user
            // typed, e.g. start 33 and entry "2" give channel 35.
            int channel = intent.getIntExtra("startChannel", 0)
                    + Integer.parseInt(intent.getStringExtra("userPutChannel"));
            startPreview(channel);
        } else {
            cameraId = intent.getStringExtra("cameraId");
            createId = intent.getStringExtra("createId");
            setBaseTitle(getString(R.string.real_time_monitoring));
            getCamera();
        }
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        if (isFromAdd) {
            setResult(RESULT_OK);
            finish();
        } else {
            Intent intent = new Intent(context, SelectMonitorUserActivity.class);
            // The picker is scoped to the project stored in preferences and starts from the
            // current share list.
            intent.putExtra("projectId", SpUtils.getInstance(context).getString("project_group_id", ""));
            Bundle bundle = new Bundle();
            bundle.putSerializable("initList", (Serializable) shareUseList);
            intent.putExtras(bundle);
            startActivityForResult(intent, TO_SELECT_SHARE_PERSON);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick sends an update; a cancelled picker leaves the share list
        // unchanged.
        if (requestCode == TO_SELECT_SHARE_PERSON && resultCode == RESULT_OK) {
            updateShareUsers((List<CameraShareUserResult.User>) data.getExtras().get("selectList"));
        }
    }

    /**
     * Builds the label prefix followed by the names joined with a full-width comma, e.g. users A
     * and B give prefix + "A，B"; with a null or empty list only the prefix shows.
     */
    private void showShareUsers() {
        StringBuilder sb = new StringBuilder(getString(R.string.monitor_share_users));
        if (shareUseList != null) {
            for (int i = 0; i < shareUseList.size(); i++) {
                sb.append(i > 0 ? "，" : "").append(shareUseList.get(i).name);
            }
        }
        tv_share.setText(sb.toString());
    }

    /**
     * GET getCameraByCameraId?camera_id= ，msg 为 {"camera":{...},"users":[...]}
     */
    private void getCamera() {
        loadStart();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("camera_id", cameraId);
        HttpUtils http = new HttpUtils();
        // A cache expiry of 0 makes every call fetch fresh camera details instead of reusing a
        // cached GET response.
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getCameraByCameraId, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        CameraDetailsResult result = JsonUtils.ToGson(msg, CameraDetailsResult.class);
                        // Users from the details response are copied into share-user objects
                        // flagged isSelect, the same type the picker returns.
                        shareUseList = new ArrayList<CameraShareUserResult.User>();
                        if (result.users != null) {
                            for (CameraDetailsResult.User u : result.users) {
                                CameraShareUserResult.User user = new CameraShareUserResult.User();
                                user.name = u.name;
                                user.user_id = u.user_id;
                                user.user_pic = u.user_pic;
                                user.isSelect = true;
                                shareUseList.add(user);
                            }
                        }
                        showShareUsers();
                        // Only the camera's creator gets the edit-share label on the right button.
                        if (SpUtils.getInstance(context).getString("user_id", "").equals(createId)) {
                            setRight1Text(getString(R.string.monitor_edit_share));
                        }
                        // Login starts only when the response carries a camera; without one, the
                        // screen shows just the share users.
                        if (result.camera != null) {
                            setBaseTitle(result.camera.comment);
                            loginDevice(result.camera);
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Connects to the device in doInBackground so the SDK calls stay off the UI thread, then
     * handles the result in onPostExecute on the UI thread.
     */
    private void loginDevice(final CameraDetailsResult.CameraDetails camera) {
        tv_status.setText(getString(R.string.monitor_connecting));
        new AsyncTask<Void, Void, Integer>() {
            // Filled by doInBackground from the device info and read in onPostExecute, so the task
            // instance carries it between the two threads.
            private int startChannel;

            @Override
            protected Integer doInBackground(Void... params) {
                HCNetSDK sdk = HCNetSDK.getInstance();
                // Init failure returns -1, which onPostExecute handles exactly like a failed
                // login.
                if (!sdk.NET_DVR_Init()) {
                    return -1;
                }
                int port;
                try {
                    // A non-numeric port falls back to 0.
                    port = Integer.parseInt(camera.port_number);
                } catch (NumberFormatException e) {
                    port = 0;
                }
                NET_DVR_DEVICEINFO_V30 info = new NET_DVR_DEVICEINFO_V30();
                int id = sdk.NET_DVR_Login_V30(camera.link_address, port,
                        camera.username, camera.password, info);
                // Uses the analog start channel when the device reports analog channels, otherwise
                // the digital start channel.
                startChannel = info.byChanNum > 0 ? info.byStartChan : info.byStartDChan;
                return id;
            }

            @Override
            protected void onPostExecute(Integer id) {
                // If the screen is finishing or destroyed, loginId is never set, so onDestroy
                // cannot log this session out; a successful login is therefore closed here.
                if (isFinishing() || destroyed) {
                    if (id >= 0) {
                        HCNetSDK.getInstance().NET_DVR_Logout_V30(id);
                    }
                    return;
                }
                loginId = id;
                if (id < 0) {
                    // Error codes 1 and 7 each get their own message; any other code is appended
                    // to the generic failure text.
                    int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
                    if (error == 1) {
                        tv_status.setText(getString(R.string.accout_or_password_uncorrect));
                    } else if (error == 7) {
                        tv_status.setText(getString(R.string.failed_connection_device_prompt));
                    } else {
                        tv_status.setText(getString(R.string.ceshi_fail) + " " + error);
                    }
                } else {
                    // The camera's channel_id is added to the start channel, matching how the add
                    // flow builds its channel.
                    startPreview(startChannel + camera.channel_id);
                }
            }
        }.execute();
    }

    /**
     * Needs a valid loginId already in place; the returned handle is kept so onDestroy can stop
     * the stream.
     */
    private void startPreview(int channel) {
        NET_DVR_PREVIEWINFO previewInfo = new NET_DVR_PREVIEWINFO();
        previewInfo.lChannel = channel;
        previewInfo.dwStreamType = 1;
        previewInfo.bBlocked = 0;
        playHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(loginId, previewInfo, null);
        // A negative handle means failure, and the SDK's last error code fills the failure
        // message.
        if (playHandle < 0) {
            tv_status.setText(String.format(getString(R.string.monitor_play_fail),
                    HCNetSDK.getInstance().NET_DVR_GetLastError()));
        } else {
            tv_status.setText(String.format(getString(R.string.monitor_playing), channel));
        }
    }

    /**
     * PUT updateCamera {"camera_id":...,"userIds":[...]}：创建者修改可以看这个监控的人
     */
    private void updateShareUsers(final List<CameraShareUserResult.User> selectList) {
        // user_id strings become integers in the body; a null selection sends an empty userIds
        // array.
        List<Integer> userIds = new ArrayList<Integer>();
        if (selectList != null) {
            for (CameraShareUserResult.User user : selectList) {
                userIds.add(Integer.parseInt(user.user_id));
            }
        }
        Map<String, Object> bodyMap = new HashMap<String, Object>();
        bodyMap.put("camera_id", cameraId);
        bodyMap.put("userIds", userIds);
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        try {
            params.setBodyEntity(new StringEntity(new Gson().toJson(bodyMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new HttpUtils().send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateCamera, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    if ("200".equals(errcode)) {
                        // The local list and label change only after the server accepts, so a
                        // rejected update leaves the old share users on screen.
                        shareUseList = selectList;
                        showShareUsers();
                        ToastUtils.shortgmsg(context, getString(R.string.save_success));
                        // RESULT_OK is set without finishing, so the caller sees the change only
                        // after the user leaves this screen.
                        setResult(RESULT_OK);
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set before teardown so a login that completes later logs itself out in onPostExecute.
        destroyed = true;
        HCNetSDK sdk = HCNetSDK.getInstance();
        // Preview is stopped before logout, and each handle is reset to -1 so it is not released a
        // second time.
        if (playHandle >= 0) {
            sdk.NET_DVR_StopRealPlay(playHandle);
            playHandle = -1;
        }
        if (loginId >= 0) {
            sdk.NET_DVR_Logout_V30(loginId);
            loginId = -1;
        }
    }
}
