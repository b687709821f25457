/*
 * Shows and edits a project group's attendance settings: work start and end times, work days,
 * clock-in range, reminder lead time, clock location and two on/off switches. onCreate starts the
 * map and binds the views, then getData fetches the setting with a GET and fills the text views.
 * It records each switch's state in a parity counter and, when a clock location is stored, starts
 * a reverse-geocode whose callback moves the map and marker there. Tapping a switch sends a PUT
 * through one of the two update methods, and row taps open editor screens. Any result returned
 * from an editor triggers getData again, and every request carries the project_group_id taken from
 * the current project in init.
 */
package com.bralarel.ejianli.ui.personnel;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the GeocodeSearch listener in init, so both geocode callbacks arrive here;
 * onGeocodeSearched stays empty because getAddress sends only reverse queries.
 */
public class CheckOnWorkSettingActivity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener {
    /**
     * Copied from the current project in init; the value 1 shows the manager settings block and
     * any other value hides it.
     */
    int admin;
    private String user_id,project_group_id;
    private AMap aMap;
    private MapView mapView;
    private Marker regeoMarker;
    private GeocodeSearch geocoderSearch;
    /**
     * Set by getData from clock_location just before getAddress is called; onRegeocodeSearched
     * reads this field, not the point in the result, when it moves the camera and marker.
     */
    private LatLonPoint latLonPoint;
    private TextView tv_start_work,tv_off_work,tv_clock_location_name,tv_work_day,tv_clock_range,tv_clock_in_alert;
    private RelativeLayout  rl_start_work,rl_finish_work,rl_set_distance,rl_set_location,rl_set_ahead_time_off;
    private LinearLayout ll_set_day,ll_set_ahead_time_on,ll_manager_set;
    private ImageView iv_back,attendance_on_remind,work_notice_remind;
    /**
     * Parity counter for the attendance switch: odd means the next tap draws it on and sends 1,
     * even means it draws it off and sends 0. It starts at 0 and getData resets it from
     * attendance_on.
     */
    int count;
    /**
     * Parity counter for the clock reminder switch, read the same way as count; starting at 1
     * means a tap before data arrives sends 1.
     */
    int alertCount = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(R.layout.activity_check_on_work_setting, R.id.ll_personnel_title, R.id.tv_title_personnel);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before init calls getMap on it.
        mapView.onCreate(savedInstanceState);
        fetchIntent();
        // Views are bound before bindListeners and init, since both use the bound fields,
        // including ll_manager_set.
        bindViews();
        bindListeners();
        // init must run before getData because it sets project_group_id, which getData appends to
        // the request URL.
        init();
        getData();
    }

    private void init() {
        // The null check keeps a second init call from adding another marker; the marker is only
        // moved later, by onRegeocodeSearched.
        if (aMap == null) {
            aMap = mapView.getMap();
            // Anchor 0.5, 0.5 centres the icon on the marker's point rather than placing its
            // corner there.
            regeoMarker = aMap.addMarker(new MarkerOptions()
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(BitmapFactory.decodeResource(
                                    getResources(),
                                    R.drawable.localtion_point))));
        }

        // Reverse-geocode answers for getAddress are delivered to this activity through the
        // listener set here.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        project_group_id = Util.getCurrentProject(context).project_group_id;
        admin = Util.getCurrentProject(context).admin;
        if (admin==1){
            ll_manager_set.setVisibility(View.VISIBLE);
        }else {
            ll_manager_set.setVisibility(View.GONE);
        }
    }
    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each lifecycle method forwards its event to the MapView so the map resumes, pauses,
        // saves state and is destroyed together with this activity.
        mapView.onResume();
    }
    /**
     *
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     *
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     *
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /**
     * 响应逆地理编码*/
    public void getAddress(final LatLonPoint latLonPoint) {
        // Starts an asynchronous reverse-geocode of the point; the reply comes back through
        // onRegeocodeSearched, which uses the address only to check that one was found.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only code 1000 with a non-null formatted address moves the map; a null address shows the
        // no-results toast, and any other code is shown as a raw number.
        if (rCode == 1000) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Zoom level 15 is used, and both camera and marker go to the latLonPoint field
                // set by getData.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 15));
                regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
            } else {
                ToastUtils.shortgmsg(context,getString(R.string.no_results));
            }
        } else {
            ToastUtils.shortgmsg(context,""+rCode);
        }

    }
    private void fetchIntent() {
        getIntent();
        // The user id comes from stored preferences, with an empty string when none is saved.
        user_id = SpUtils.getInstance(context).getString("user_id", "");
    }

    private void bindViews() {
        attendance_on_remind = (ImageView) findViewById(R.id.attendance_on_remind);
        ll_manager_set = (LinearLayout) findViewById(R.id.ll_manager_set);
        work_notice_remind = (ImageView) findViewById(R.id.work_notice_remind);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_start_work = (TextView) findViewById(R.id.tv_start_work);
        tv_off_work = (TextView) findViewById(R.id.tv_off_work);
        tv_clock_location_name = (TextView) findViewById(R.id.tv_clock_location_name);
        tv_work_day = (TextView) findViewById(R.id.tv_work_day);
        tv_clock_range = (TextView) findViewById(R.id.tv_clock_range);
        tv_clock_in_alert = (TextView) findViewById(R.id.tv_clock_in_alert);
        rl_start_work = (RelativeLayout) findViewById(R.id.rl_start_work);
        rl_finish_work = (RelativeLayout) findViewById(R.id.rl_finish_work);
        ll_set_day = (LinearLayout) findViewById(R.id.ll_set_day);
        rl_set_distance = (RelativeLayout) findViewById(R.id.rl_set_distance);
        ll_set_ahead_time_on = (LinearLayout) findViewById(R.id.ll_set_ahead_time_on);
        rl_set_location = (RelativeLayout) findViewById(R.id.rl_set_location);
    }

    private void bindListeners() {
        // The background flips at once, before the server answers; update(Object) finishes the
        // screen on success and reloads the settings on failure so the switch is redrawn from
        // server data.
        attendance_on_remind.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (count % 2 != 0) {
                    attendance_on_remind.setBackgroundResource(R.drawable.switch_2);
                    update(1);
                    count++;
                } else {
                    attendance_on_remind.setBackgroundResource(R.drawable.switch_1);
                    update(0);
                    count++;
                }
            }
        });
        // The remaining rows and the back icon share this activity's onClick switch.
        rl_start_work.setOnClickListener(this);
        rl_finish_work.setOnClickListener(this);
        ll_set_day.setOnClickListener(this);
        rl_set_distance.setOnClickListener(this);
        ll_set_ahead_time_on.setOnClickListener(this);
        rl_set_location.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        work_notice_remind.setOnClickListener(new View.OnClickListener() {
            // This listener uses alertCount, which starts at 1 and is set by getData from
            // clock_alert, so an odd alertCount means the next tap turns the alert on and sends 1.

            @Override
            public void onClick(View v) {
                if (alertCount % 2 != 0) {
                    work_notice_remind.setBackgroundResource(R.drawable.switch_2);
                    update("clock_alert", 1);
                    alertCount++;
                } else {
                    work_notice_remind.setBackgroundResource(R.drawable.switch_1);
                    update("clock_alert", 0);
                    alertCount++;
                }
            }
        });
    }

    private void update(Object attendance_on) {
        final String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceOn;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The body is the Gson JSON of this map; with group id "g1" and a tap that sends 1 it
        // holds "project_group_id":"g1" and "attendance_on":1, in whatever order the HashMap
        // yields.
        Map<String, Object> hasMap = new HashMap<String, Object>();
        hasMap.put("project_group_id",project_group_id);
        hasMap.put("attendance_on", attendance_on);
        // Headers come only from Util.putRequestParamsHeader here; this method adds no
        // Authorization header of its own.
        Util.putRequestParamsHeader(context,params);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException error, String message) {
                ToastUtils.shortgmsg(context,getString(R.string.set_fail));
                // Reloading after a failed PUT redraws the switch and resets count from the
                // server's value, undoing the optimistic change.
                getData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errocode = json.getString("errcode").toString();
                    String msg = json.getString("msg").toString();
                    // A 200 errcode returns result code 10004 to the caller and closes this
                    // screen; another errcode only shows the failure toast, and a JSON error is
                    // only printed.
                    if (errocode.equals("200")) {
                        Intent in = new Intent();
                        setResult(10004, in);
                        ToastUtils.shortgmsg(context,getString(R.string.set_sucess));
                        finish();
                    } else {
                        ToastUtils.shortgmsg(context,getString(R.string.set_fail));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first, then this switch picks the row by view id.
        super.onClick(v);
        switch (v.getId()) {
            // Back returns result code 10002 with an empty intent before closing.
            case R.id.iv_back: {
                Intent intent = new Intent();
                setResult(10002,intent);
                finish();
                break;
            }
            case R.id.rl_start_work: {
                // Start and end times share SetTimeActivity; the from extra tells it which time
                // the row edits.
                Intent intent = new Intent(this, SetTimeActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                intent.putExtra("from", "start_work_time");
                startActivityForResult(intent, 10001);
                break;
            }
            case R.id.rl_finish_work: {
                Intent intent = new Intent(this, SetTimeActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                intent.putExtra("from", "off_work_time");
                startActivityForResult(intent, 10001);
                break;
            }
            case R.id.ll_set_day: {
                Intent intent = new Intent(this, SetDayActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent, 10001);
                break;
            }
            case R.id.rl_set_location: {
                Intent intent = new Intent(this, SetLocationActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                // The location editor uses request code 10002 and the others 10001, but
                // onActivityResult ignores the code and reloads in both cases.
                startActivityForResult(intent, 10002);
                break;
            }
            case R.id.rl_set_distance: {
                Intent intent = new Intent(this, SetDistanceActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent, 10001);
                break;
            }
            case R.id.ll_set_ahead_time_on: {
                Intent intent = new Intent(this, SetAheadTimeActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                startActivityForResult(intent, 10001);
                break;
            }
            default:
                break;
        }
    }

    private void getData() {
        // loadStart shows the loading state; a network failure switches to the no-network state,
        // from which onReloadClick retries.
        loadStart();
        final String token = SpUtils.getInstance(context).get("token", null);
        // For project_group_id "12" the URL is the getAttendanceSetting address followed by "/12".
        String url = ConstantUtils.getAttendanceSetting+"/"+project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context,params);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("getAttendanceSetting",responseInfo.result.toString());
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errcode = json.getString("errcode").toString();
                    String msg = json.getString("msg").toString();
                    if (errcode.equals("200")) {
                        // msg holds a JSON string, so it is parsed a second time and its setting
                        // member is mapped by Gson onto RequestResult.
                        JSONObject jsonObject = new JSONObject(msg);
                        RequestResult requestResult = JsonUtils.ToGson(jsonObject.getString("setting"), RequestResult.class);
                        int start_work_time = requestResult.start_work_time;
                        // The stored times are integers; they are turned into strings and
                        // formatted by TimeTools.parseTimeS for display.
                        tv_start_work.setText(""+ TimeTools.parseTimeS(context, String.valueOf(start_work_time)));
                        int off_work_time = requestResult.off_work_time;
                        tv_off_work.setText("" + TimeTools.parseTimeS(context, String.valueOf(off_work_time)));
                        int clock_alert = requestResult.clock_alert;
                        // A stored clock_alert of 1 draws the switch on and sets alertCount to 0,
                        // so the next tap turns it off and sends 0.
                        if (clock_alert==1){
                            work_notice_remind.setBackgroundResource(R.drawable.switch_2);
                            alertCount = 0;
                        }else {
                            work_notice_remind.setBackgroundResource(R.drawable.switch_1);
                            alertCount = 1;
                        }
                        int attendance_setting_id = requestResult.attendance_setting_id;
                        String clock_location_name = requestResult.clock_location_name;
                        tv_clock_location_name.setText(clock_location_name);
                        String work_day = requestResult.work_day;
                        String show_days = "";
                        String show_day = "";
                        // Each character of work_day picks a weekday string, 1 for Monday through
                        // 7 for Sunday, and adds it with a trailing comma; for example "135" gives
                        // the Monday, Wednesday and Friday strings as "Monday,Wednesday,Friday,".
                        for (int h = 0; h < work_day.length(); h++) {
                            char week = work_day.charAt(h);
                            String w = String.valueOf(week);
                            String[] weekDays = {getString(R.string.monday),getString(R.string.tuesday),getString(R.string.wednesday),getString(R.string.thursday),getString(R.string.friday),getString(R.string.saturday),getString(R.string.sunday)};
                            if(String.valueOf(week).equals("1")){
                                show_day =weekDays[0];
                            }else if(String.valueOf(week).equals("2")){
                                show_day = weekDays[1];
                            }else if(String.valueOf(week).equals("3")){
                                show_day = weekDays[2];
                            }else if(String.valueOf(week).equals("4")){
                                show_day = weekDays[3];
                            }else if(String.valueOf(week).equals("5")){
                                show_day = weekDays[4];
                            }else if(String.valueOf(week).equals("6")){
                                show_day = weekDays[5];
                            }else if(String.valueOf(week).equals("7")){
                                show_day = weekDays[6];
                            }
                            show_days = show_days + show_day + ",";

                        }
                        tv_work_day.setText(show_days);
                        int attendance_on = requestResult.attendance_on;
                        // An attendance_on of 0 draws the switch off and sets count to 1 so the
                        // next tap sends 1; any other value draws it on and sets count to 0.
                        if (attendance_on==0){
                            attendance_on_remind.setBackgroundResource(R.drawable.switch_1);
                            count = 1;
                        }else {
                            attendance_on_remind.setBackgroundResource(R.drawable.switch_2);
                            count = 0;
                        }
                        int clock_range = requestResult.clock_range;

                        // The range is shown in the meter unit string, so 300 becomes "300"
                        // followed by that unit.
                        tv_clock_range.setText(clock_range+getString(R.string.meter));
                        int clock_in_alert = requestResult.clock_in_alert;
                        // The English text is used only when the locale country is "GB" or "US".
                        // Every other locale gets the Chinese text.
                        boolean isEnglish = context.getResources().getConfiguration().locale.getCountry().equals("GB") || context.getResources().getConfiguration().locale.getCountry().equals("US");
                        if (isEnglish==true){
                            tv_clock_in_alert.setText(clock_in_alert+" minutes ahead of schedule");
                        }else {
                            tv_clock_in_alert.setText("提前"+clock_in_alert+"分钟");
                        }
                        String clock_location = requestResult.clock_location;
                        // clock_location holds latitude and longitude split at the first comma;
                        // "31.23,121.47" gives latitude 31.23 and longitude 121.47, which are
                        // stored and reverse-geocoded. An empty value skips the map and passes
                        // errcode to shortErrorMsg.
                        if (!clock_location.equals("")) {
                            Double latitude = Double.valueOf(clock_location.substring(0, clock_location.indexOf(",")));
                            Double longitude = Double.valueOf(clock_location.substring(clock_location.indexOf(",") + 1, clock_location.length()));
                            latLonPoint = new LatLonPoint(latitude, longitude);
                            getAddress(latLonPoint);
                        }else {
                            ToastUtils.shortErrorMsg(context,errcode);
                        }
                    }else {
                        // A non-200 errcode shows the no-data state and a toast; on a JSON error
                        // the views keep whatever they showed before.
                        loadNoData();
                        ToastUtils.shortgmsg(context, getString(R.string.no_results));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        // Retries the settings request from the no-network state shown by getData.
        getData();
    }

    /**
     * Sends one setting as a key and value pair; the reminder switch calls it with key
     * "clock_alert" and value 1 or 0, giving a body with key, value and project_group_id.
     */
    private void update(String key,Object value) {
        final String token = SpUtils.getInstance(context).get("token", null);
        String url = ConstantUtils.updateAttendanceSetting;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The stored token goes in the Authorization header before the shared headers are added;
        // get returns null when no token is saved.
        params.addHeader("Authorization", token);
        Util.putRequestParamsHeader(context,params);
        Map<String, Object> hasMap = new HashMap<String, Object>();
        hasMap.put("value",value);
        hasMap.put("project_group_id",project_group_id);
        hasMap.put("key",key);
        com.google.gson.Gson gson = new com.google.gson.Gson();
        try {
            params.setBodyEntity(new StringEntity(gson.toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        httpUtils.send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
            }
            @Override
            public void onFailure(HttpException error, String message) {
                ToastUtils.shortgmsg(context,getString(R.string.set_fail));
                // As with the attendance switch, a failed PUT reloads the settings so alertCount
                // and the drawn switch match the server again.
                getData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadSuccess();
                Log.i("updateAttendance",responseInfo.result.toString());
                try {
                    JSONObject json = new JSONObject(responseInfo.result.toString());
                    String errocode = json.getString("errcode").toString();
                    String msg = json.getString("msg").toString();
                    // On success this sets result code 10001 but, unlike update(Object), leaves
                    // the screen open; a non-200 errcode shows no message.
                    if (errocode.equals("200")) {
                        Intent in = new Intent();
                        setResult(10001, in);
                        ToastUtils.shortgmsg(context,getString(R.string.set_sucess));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every return from an editor, whatever its request or result code, refetches the settings
        // so the rows show the saved values.
        getData();
    }

    /**
     * Gson target for the setting object: it fills fields by matching their names to the JSON
     * keys, so renaming a field breaks that mapping. getData reads only some of them.
     */
    private class RequestResult implements Serializable{
        public int attendance_on;
        public String clock_location_address;
        public int clock_alert;
        /**
         * Start and end times as integers, formatted through TimeTools.parseTimeS after conversion
         * to strings.
         */
        public int start_work_time;
        public int attendance_setting_id;
        public String project_group_id;
        public String update_time;
        public String clock_location_name;
        /**
         * A string of weekday digits, 1 for Monday through 7 for Sunday, that getData turns into
         * names.
         */
        public String work_day;
        public int clock_range;
        /**
         * Latitude and longitude as one string separated by a comma, or empty when no location is
         * set.
         */
        public String clock_location;
        /**
         * Reminder lead time in minutes, shown in the clock-in alert row.
         */
        public int clock_in_alert;
        public int off_work_time;
    }
}
