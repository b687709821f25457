/*
 * Adds a monitoring device. The user enters the address, port, channel, serial, remarks and login
 * details, and may pick users to share with through SelectMonitorUserActivity. On confirm, the
 * inputs are validated and the device is logged into through HCNetSDK on a background AsyncTask.
 * If the entered channel fits the channel count the device reports, MonitorPalyActivity is opened
 * with the login handle. Only when that screen returns RESULT_OK is the device posted as JSON to
 * the addCamera endpoint. The login handle, channel range and share list are fields shared across
 * these steps, and the SDK is initialized in onCreate before any login.
 */
package com.bralarel.ejianli.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.bean.CameraShareUserResult;
import com.bralarel.ejianli.listener.DialogButtonOnClickListener;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.AllListView;
import com.google.gson.Gson;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 添加设备
 *
 */
public class AddMonitorMachineActivity extends BaseActivity{
    private String TAG = "add_monitor";
    private EditText et_ip;
    private EditText et_port;
    private EditText et_channel;
    private EditText et_serial;
    private EditText et_remarks;
    private EditText et_user_name;
    private EditText et_password;
    private ImageView iv_share;
    private AllListView alv_share;
    private Button bt_ok;
    /**
     * Login handle from the SDK. It stays -1 until a login runs and is negative after a failed
     * one, which onPostExecute checks before doing anything else.
     */
    private int m_iLogID = -1; // return by NET_DVR_Login_v30
    private boolean isInitSdkSuccess = false; //是否初始化成功
    /**
     * Set by loginDevice from the device info: the analog start channel when byChanNum > 0,
     * otherwise the digital start channel. It is passed to the player as startChannel.
     */
    private int m_iStartChan = -1; // start channel no
    /**
     * Channel count from the same login. It keeps -1 when no login has reported channels, so any
     * entered channel of 0 or more exceeds it and is rejected in onPostExecute.
     */
    private int m_iChanNum = -1; // channel number
    /**
     * Request codes told apart in onActivityResult. An OK result from the player triggers the
     * upload, and an OK result from the selection screen replaces shareUseList.
     */
    private int TO_MOTIRO_PLAYER = 1;//跳转到看监控
    private int TO_SELECT_SHARE_PERSON = 2;//到选择人员的界面
    /** 分享人列表 */
    private List<CameraShareUserResult.User> shareUseList;
    /** 进度条 */
    private ProgressBar pb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitle(R.layout.add_monitor_machine);
        bindViews();
        bindListeners();
        // SDK initialization runs here so it is done before the first login; addEquipment retries
        // it only if this call failed.
        initDatas();
    }

    private void bindViews() {
        et_ip = (EditText) findViewById(R.id.et_ip_add_monitor_machine);
        et_port = (EditText) findViewById(R.id.et_port_add_monitor_machine);
        et_channel = (EditText) findViewById(R.id.et_channel_add_monitor_machine);
        et_serial = (EditText) findViewById(R.id.et_serial_add_monitor_machine);
        et_remarks = (EditText) findViewById(R.id.et_remarks_add_monitor_machine);
        et_user_name = (EditText) findViewById(R.id.et_user_name_add_monitor_machine);
        et_password = (EditText) findViewById(R.id.et_password_add_monitor_machine);
        iv_share = (ImageView) findViewById(R.id.iv_share_add_monitor_machine);
        alv_share = (AllListView) findViewById(R.id.alv_share_add_monitor_machine);
        pb = (ProgressBar) findViewById(R.id.pb_add_monitor_machine);
        bt_ok = (Button) findViewById(R.id.bt_ok);
    }

    private void bindListeners() {
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SelectMonitorUserActivity.class);
                // Reads the current project id from shared preferences, falling back to an empty
                // string if none is stored.
                String projectId = SpUtils.getInstance(getApplicationContext()).get("project_group_id","");
                // 项目ID
                intent.putExtra("projectId", projectId);
                //把之前有的传过去
                Bundle bundle = new Bundle();
                // Passes the current selection so the picker can start from it; null is passed
                // before any selection has come back.
                bundle.putSerializable("initList", (Serializable) shareUseList);
                intent.putExtras(bundle);
                // The chosen list comes back in onActivityResult under TO_SELECT_SHARE_PERSON.
                startActivityForResult(intent, TO_SELECT_SHARE_PERSON);

            }
        });
        bt_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //对输入信息的验证
                addEquipment();
            }
        });

    }

    private void initDatas() {
        this.setBaseTitle(getString(R.string.jiankong_add_equipment));
        //初始化sdk
        isInitSdkSuccess = initeSdk();
    }

    /**
     * 进行标准的验证
     */
    private boolean checkStandard() {
        boolean isRight = false;
        String strIP = et_ip.getText().toString();
        String strPort = et_port.getText().toString();
        String strUser = et_user_name.getText().toString();
        String strPsd = et_password.getText().toString();
        String strChannel = et_channel.getText().toString();
        String strSerialNumber = et_serial.getText().toString();
        String strRemarks = et_remarks.getText().toString();
        if(StringUtil.isNullOrEmpty(strIP)){
            Toast.makeText(context,getString(R.string.lianjie_address_can_be_empty),2000).show();
        }else if(strIP.contains("/")){
            Toast.makeText(context,getString(R.string.lianjie_adress_can_only_yiji),2000).show();
        } else if(StringUtil.isNullOrEmpty(strPort)){
            Toast.makeText(context,getString(R.string.port_can_not_empty),2000).show();
        }else if (!StringUtil.isAllInteger(strPort)){
            Toast.makeText(context,getString(R.string.port_format_uncorrect),2000).show();
        }else if(StringUtil.isNullOrEmpty(strChannel)){
            Toast.makeText(context,getString(R.string.channel_can_not_be_empty),2000).show();
        }else if (!StringUtil.isAllInteger(strChannel)){
            Toast.makeText(context,getString(R.string.channel_is_uncorrect),2000).show();
        }else if(StringUtil.isNullOrEmpty(strSerialNumber)){
            Toast.makeText(context,getString(R.string.serial_number_can_not_be_empty),2000).show();
        }else if(StringUtil.isNullOrEmpty(strRemarks)){
            ToastUtils.shortEmptyPrompt(context, getString(R.string.remarks));
        }else if(StringUtil.isNullOrEmpty(strUser)){
            ToastUtils.shortEmptyPrompt(context, getString(R.string.user_name));
        }else if(StringUtil.isNullOrEmpty(strPsd)){
            ToastUtils.shortEmptyPrompt(context, getString(R.string.password));
        }else{
            isRight = true;
        }
        return isRight;
    }
    /**
     * 添加设备
     */
    private void addEquipment() {
        // Hides the soft keyboard of the focused view before the progress bar appears.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        //如果没有初始化成功再初始化
        if(!isInitSdkSuccess){
            // Retries SDK initialization only when the call in onCreate failed; the login below is
            // attempted even if this retry also fails.
            isInitSdkSuccess = initeSdk();
        }
        //如果输入信息符合标准
        if(checkStandard() ){
            // The progress bar shown here is hidden again in onPostExecute, whatever the login
            // result.
            pb.setVisibility(View.VISIBLE);
            // The SDK login blocks, so it runs in doInBackground. Its handle is passed to
            // onPostExecute on the UI thread through the m_iLogID field, and the task itself
            // returns null.
            new AsyncTask<Void,Void,String>(){

                @Override
                protected String doInBackground(Void... params) {
                    //开始进行连接设备
                    m_iLogID = loginDevice();
                    return null;
                }

                @Override
                protected void onPostExecute(String result) {
                    pb.setVisibility(View.GONE);
                    UtilLog.e("tag","返回的loginId"+m_iLogID);
                    // A negative handle means the login failed. The SDK's last error code picks
                    // the message: codes 1, 5 and 7 have their own strings, and any other code
                    // gets the generic ceshi_fail one.
                    if (m_iLogID < 0){
                        Log.e(TAG,"此次登录的id"+m_iLogID+"NET_DVR_Login is failed!Err:"
                                + HCNetSDK.getInstance().NET_DVR_GetLastError());
                        int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
                        UtilLog.e("tag","连接返回的错误码"+error);
                        if (error == 1){
                            Toast.makeText(context, getString(R.string.accout_or_password_uncorrect), 2000).show();
                        }else if (error ==5){
                            Toast.makeText(context, getString(R.string.lianjie_number_more_than_prompt), 2000).show();
                        }
                        else if (error == 7){
                            Toast.makeText(context, getString(R.string.failed_connection_device_prompt), 2000).show();
                        }
                        else if (error ==5){
                            Toast.makeText(context, getString(R.string.accout_or_password_uncorrect), 2000).show();
                        }
                        else{
                            Toast.makeText(context, getString(R.string.ceshi_fail), 2000).show();

                        }
                        return;
                    }else{
                        // On success the entered channel is compared with m_iChanNum from
                        // loginDevice. For example, with m_iChanNum 4, channel 5 is rejected but 4
                        // passes.
                        if(Integer.parseInt(et_channel.getText().toString())>m_iChanNum){
                            Toast.makeText(context, getString(R.string.channel_number_more_than), 2000).show();
                            return;
                        }else if (Integer.parseInt(et_channel.getText().toString())<0){
                            if(Util.isCurrentEnvironmentEnglish(context)){
                                Toast.makeText(context, "The channel number starts at 0", 2000).show();
                            }else{
                                Toast.makeText(context, "通道号从0开始", 2000).show();
                            }
                            return;
                        }else{
                            //跳到播放页面
                            Intent intent = new Intent(context,MonitorPalyActivity.class);
                            // The player receives the login handle, the start channel, the entered
                            // channel as a string and the remarks as its title, with isFromAdd set
                            // to true.
                            intent.putExtra("loginId",m_iLogID);
                            intent.putExtra("isFromAdd",true);
                            intent.putExtra("startChannel",m_iStartChan);
                            intent.putExtra("userPutChannel",et_channel.getText().toString());
                            intent.putExtra("title",et_remarks.getText().toString());
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("shareUseList", (Serializable) shareUseList);
                            intent.putExtras(bundle);
                            UtilLog.e("tag","放进去的"+m_iLogID+"--"+Integer.parseInt(et_channel.getText().toString()));
                            // When the player finishes with RESULT_OK, onActivityResult uploads
                            // the device through addMonitorMachine.
                            startActivityForResult(intent, TO_MOTIRO_PLAYER);
                        }
                    }
                }
            }.execute();
        }
    }


    /**
     * Builds the SDK exception callback that loginDevice registers; it only prints the exception
     * type to standard output.
     */
    private ExceptionCallBack getExceptiongCbf()
    {
        return new ExceptionCallBack()
        {
            public void fExceptionCallBack(int iType, int iUserID, int iHandle)
            {
                System.out.println("recv exception, type:" + iType);
            }
        };
    }

    /**
     * 初始化sdk，如果初始化成功返回true
     */
    private boolean initeSdk(){
        //初始化SDK
        boolean isInitSucess = true;
        // Returns false if NET_DVR_Init fails; on success, SDK logging to the sdcard folder is
        // switched on. It is called from onCreate, from addEquipment when the earlier call failed,
        // and from every onActivityResult, where the result is ignored.
        if (!HCNetSDK.getInstance().NET_DVR_Init()){
            Log.e(TAG, "HCNetSDK init is failed!");
            isInitSucess = false;
        }else{
            HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/", true);
            UtilLog.e("tag","结果运行正确");
        }
        return isInitSucess;
    }
    /**
     * 开始登录设备
     * @return 用户ID
     */
    private int loginDevice(){
        // Runs on the AsyncTask's background thread. It parses the port already checked by
        // checkStandard, logs in with the field values and returns the SDK handle unchanged, which
        // is negative on failure.
        int loginId = -1;
        String strIP = et_ip.getText().toString();
        String strPort = et_port.getText().toString();
        String strUser = et_user_name.getText().toString();
        String strPsd = et_password.getText().toString();
        NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
        int nPort = Integer.parseInt(strPort);
        loginId = HCNetSDK.getInstance().NET_DVR_Login_V30("" + strIP, nPort, "" + strUser, "" + strPsd, m_oNetDvrDeviceInfoV30);
        // The channel range comes from the device info filled by the login. Analog channels are
        // used when byChanNum > 0; otherwise the IP channel count is byIPChanNum plus
        // byHighDChanNum times 256, so 32 and 1 give 288. If both counts are 0, the fields keep
        // their earlier values.
        if (m_oNetDvrDeviceInfoV30.byChanNum > 0) {
            m_iStartChan = m_oNetDvrDeviceInfoV30.byStartChan;
            m_iChanNum = m_oNetDvrDeviceInfoV30.byChanNum;
        } else if (m_oNetDvrDeviceInfoV30.byIPChanNum > 0) {
            m_iStartChan = m_oNetDvrDeviceInfoV30.byStartDChan;
            m_iChanNum = m_oNetDvrDeviceInfoV30.byIPChanNum + m_oNetDvrDeviceInfoV30.byHighDChanNum * 256;
        }
        Log.e("tag","m_iStartChan" + m_iStartChan + "m_iChanNum" + m_iChanNum + "iLogID" + loginId);
        // The last error is read here only for logging; onPostExecute reads it again itself when
        // the handle is negative.
        int error = HCNetSDK.getInstance().NET_DVR_GetLastError();
        UtilLog.e("tag","login连接返回的错误码"+error);
        Log.i(TAG, "NET_DVR_Login is Successful!");
        ExceptionCallBack oexceptionCbf = getExceptiongCbf();
        if (oexceptionCbf == null)
        {
            Log.e(TAG, "ExceptionCallBack object is failed!");
        }
        // The exception callback is registered after each login attempt. A failure to register is
        // only logged and does not change the returned handle.
        if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(oexceptionCbf))
        {
            Log.e(TAG, "NET_DVR_SetExceptionCallBack is failed!");
        }
        return loginId;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        initeSdk();
        if(requestCode == TO_MOTIRO_PLAYER  && resultCode == Activity.RESULT_OK){
            addMonitorMachine();
        }else if(requestCode == TO_SELECT_SHARE_PERSON && resultCode == Activity.RESULT_OK){
            //传回来的列表
            Bundle b = data.getExtras();
            // The selection screen returns its list under selectList, and this list replaces
            // shareUseList entirely. A new adapter is then built from it.
            shareUseList  = (List<CameraShareUserResult.User>) b.get("selectList");
            //设置显示界面
            alv_share.setAdapter(new MyAdapter(context,shareUseList));
            // Recomputes the list view height from its rows after the new adapter is set.
            Util.setListViewHeightBasedOnChildren(alv_share);
        }

    }

    /**
     * Shows each share user's name in a one-text row; inflater and list come from BaseListAdapter.
     */
    class MyAdapter extends BaseListAdapter<CameraShareUserResult.User>{


        public MyAdapter(Context context, List<CameraShareUserResult.User> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the ViewHolder stored as the view's tag, so findViewById runs
            // only when a row is first inflated.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.base_item_tv, null);
                holder = new ViewHolder();
                holder.tv = (TextView) convertView.findViewById(R.id.tv_base_item_tv);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            CameraShareUserResult.User info = list.get(position);
            holder.tv.setText(info.name);
            return convertView;
        }
        class ViewHolder{
            TextView tv;
        }
    }


    /**
     * 添加设备
     */
    private void addMonitorMachine() {
        // Shows a progress dialog, sends the form fields plus the selected user ids as a JSON POST
        // to ConstantUtils.addCamera, and handles the reply in callbacks that dismiss the dialog
        // first.
        final Dialog dialog = Util.createProgressDialog(context,"...");
        dialog.show();
        RequestParams rp = new RequestParams();
        //获取token
        String token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        // Request headers are filled by Util.putRequestParamsHeader.
        Util.putRequestParamsHeader(context,rp);
        final HttpUtils httpUtils = new HttpUtils();
        // Field values are read again each time this method runs, so a retry sends whatever the
        // fields hold at that moment.
        final String strIP = et_ip.getText().toString();
        final String strPort = et_port.getText().toString();
        final String strUser = et_user_name.getText().toString();
        final String strPsd = et_password.getText().toString();
        final String strChannel = et_channel.getText().toString();
        final String strSerialNumber = et_serial.getText().toString();
        final String strRemarks = et_remarks.getText().toString();
        final String projectId = SpUtils.getInstance(getApplicationContext()).get("project_group_id","");
        Map<String,Object> bodyMap = new HashMap<String,Object>();
        bodyMap.put("link_address", strIP);
        bodyMap.put("port_number", strPort);
        bodyMap.put("channel_id", strChannel);
        // network_protocol is always sent as the string "2", and port and channel are sent as
        // strings, not numbers.
        bodyMap.put("network_protocol", "2");
        bodyMap.put("camera_serial", strSerialNumber);
        bodyMap.put("comment", strRemarks);
        bodyMap.put("username", strUser);
        bodyMap.put("password", strPsd);
        bodyMap.put("project_group_id", projectId);

        //用户权利分享
        List<Integer> userIdList = new ArrayList<>();
        // Share user ids are parsed to integers, and a non-numeric user_id throws
        // NumberFormatException here. Users with ids "12" and "7" give "userIds":[12,7]; the key
        // is left out entirely when no users are selected.
        if(shareUseList != null && shareUseList.size() > 0){
            for(CameraShareUserResult.User user : shareUseList){
                userIdList.add(Integer.parseInt(user.user_id));
            }
        }
        if(userIdList != null && userIdList.size() > 0){
            bodyMap.put("userIds", userIdList);
        }

        Gson gson = new Gson();
        try {
            // The JSON body is sent as UTF-8. If building the entity throws, the exception is only
            // printed and the request still goes out without that body.
            rp.setBodyEntity(new StringEntity(gson.toJson(bodyMap), "UTF-8"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        httpUtils.send(HttpRequest.HttpMethod.POST,
                ConstantUtils.addCamera,
                rp,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String message) {
                        dialog.dismiss();
                        UtilLog.e("tag","添加失败"+exception.toString()+"--"+message);
                        Util.showDialog(context,getString(R.string.jiankong_add_equipment_fail),
                                getString(R.string.no),getString(R.string.yes),null,new DialogButtonOnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        addMonitorMachine();
                                    }
                                });
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        Log.e("tag","添加设备"+responseInfo.result.toString());
                        try {
                            // The reply must be JSON with string errcode and msg entries.
                            // getString throws if either is missing, and the catch below only
                            // prints the exception, so no message is shown.
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            String status = jsonObject.getString("errcode");
                            jsonObject.getString("msg");
                            // errcode 200 shows a dialog whose first listener sets RESULT_OK and
                            // finishes this screen. Code 26001 only shows the error toast, and any
                            // other code shows the toast plus the retry dialog.
                            if(status.equals("200")){
                                Util.showDialog(context,getString(R.string.jiankong_add_equipment_sucess_can_you_continue),
                                        getString(R.string.no),getString(R.string.yes),new DialogButtonOnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }
                                        },null);
                            }else if("26001".equals(status)){
                                ToastUtils.shortErrorMsg(context, status);
                            }else{
                                ToastUtils.shortErrorMsg(context, status);
                                Util.showDialog(context,getString(R.string.jiankong_add_equipment_fail),
                                        getString(R.string.no),getString(R.string.yes),null,new DialogButtonOnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                addMonitorMachine();
                                            }
                                        });

                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                this.onBackPressed();
                break;
        }
        return true;
    }
}
