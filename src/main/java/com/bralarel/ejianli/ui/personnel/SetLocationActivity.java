/*
 * Sets the attendance clock-in place. It locates the device once, lets the parent screen list
 * places near that point, and saves the chosen place as three attendance settings. The overridden
 * startSearch starts an AMap location client. The first location callback stops the client and
 * passes the coordinates to searchAround. onPlacePicked chains three PUTs: clock_location as
 * "latitude,longitude", then clock_location_name from the title, then clock_location_address from
 * the snippet. Each is sent only after the previous one returns errcode "200". Only after the
 * third does the screen return 10001 and finish. locationClient is the only state of its own and
 * is released by stopLocation.
 */
package com.bralarel.ejianli.ui.personnel;

import android.content.Intent;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.bralarel.R;
import com.bralarel.ejianli.utils.ConstantUtils;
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

/**
 * 设置考勤地点：先定位，再列出附近地点，选中的地点写进考勤设置的 clock_location（"纬度,经度"）、
 * clock_location_name 和 clock_location_address，成功后以结果码 10001 返回。
 */
public class SetLocationActivity extends CheckOnWorkAroundActivity implements AMapLocationListener {

    /**
     * At most one client exists at a time. It is null whenever no location request is running.
     */
    private AMapLocationClient locationClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBaseTitle(getString(R.string.set_clock_location));
    }

    @Override
    protected void startSearch() {
        loadStart();
        // Any earlier client is released first, so a repeated search never leaves two listeners
        // running.
        stopLocation();
        // The application context is used so the client does not hold on to this activity.
        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        // The 5000 ms interval asks for repeated fixes, but the listener stops the client on the
        // first callback, so only one fix is used.
        option.setInterval(5000);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Stops on the first callback whether it succeeded or failed, so a retry must go through
        // startSearch again.
        stopLocation();
        // In AMap, an error code of 0 means a valid fix.
        if (location != null && location.getErrorCode() == 0) {
            searchAround(new LatLonPoint(location.getLatitude(), location.getLongitude()));
        } else {
            ToastUtils.shortgmsg(context, getString(R.string.lacation_fail));
            loadNonet();
        }
    }

    private void stopLocation() {
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The client is released before the base teardown, so no location callback arrives after
        // the activity is destroyed.
        stopLocation();
        super.onDestroy();
    }

    @Override
    protected void onPlacePicked(final PoiItem place) {
        // Latitude comes first, joined with a comma by Double's string form, so 30.5 and 114.3
        // become "30.5,114.3".
        final String location = place.getLatLonPoint().getLatitude() + ","
                + place.getLatLonPoint().getLongitude();
        // The calls are nested so the settings are written in a fixed order. A failure at any step
        // stops the chain, and the settings saved by earlier steps stay saved.
        update("clock_location", location, new Runnable() {
            @Override
            public void run() {
                update("clock_location_name", place.getTitle(), new Runnable() {
                    @Override
                    public void run() {
                        update("clock_location_address", place.getSnippet(), new Runnable() {
                            @Override
                            public void run() {
                                setResult(10001, new Intent());
                                ToastUtils.shortgmsg(context, getString(R.string.set_sucess));
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 与其它考勤设置界面相同的请求：PUT updateAttendanceSetting {"key","value","project_group_id"}，
     * 成功后执行 next。
     */
    private void update(String key, Object value, final Runnable next) {
        // Each of the three requests shows the loading state, and both callbacks end it.
        loadStart();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        Map<String, Object> hasMap = new HashMap<String, Object>();
        hasMap.put("value", value);
        // The project id is read from the Intent on every call, so all three requests use the same
        // value.
        hasMap.put("project_group_id", getIntent().getStringExtra("project_group_id"));
        hasMap.put("key", key);
        try {
            params.setBodyEntity(new StringEntity(new Gson().toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new HttpUtils().send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateAttendanceSetting, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // On failure the loading state ends with loadSuccess rather than a
                        // no-network state, so the place list stays usable for another pick.
                        loadSuccess();
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        loadSuccess();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            if ("200".equals(errcode)) {
                                // Runs the next step only after errcode "200". A non-200 code
                                // shows its toast and ends the chain.
                                next.run();
                            } else {
                                ToastUtils.shortErrorMsg(context, errcode);
                            }
                        } catch (JSONException e) {
                            // An unparseable response ends the chain with no message to the user.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
