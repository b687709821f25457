/*
 * Lets the user pick how many minutes ahead the clock-in reminder fires, and saves the choice as
 * the clock_in_alert attendance setting for one project. MINUTES backs both the rows and the click
 * lookup, so a row's position always gives the value it shows. A tap calls update, which PUTs a
 * JSON body of key, value and project_group_id while a progress dialog is shown. On errcode "200"
 * it sets result code 10001 and finishes. Otherwise the screen stays open and another choice can
 * be tried.
 */
package com.bralarel.ejianli.ui.personnel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.adapter.BaseListAdapter;
import com.bralarel.ejianli.ui.BaseActivity;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置上班打卡提醒提前的分钟数（考勤设置的 clock_in_alert），点选即保存，成功后以结果码 10001 返回
 */
public class SetAheadTimeActivity extends BaseActivity {

    /**
     * The fixed choices in display order. Row n of the list is element n of this list.
     */
    private static final List<Integer> MINUTES = Arrays.asList(5, 10, 15, 30, 60);

    /**
     * Taken from the launching Intent and sent in the request body.
     */
    private String project_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen shows progress with a dialog during each save rather than with the list
        // screens' load states.
        setViewTitle(R.layout.activity_set_ahead_time);
        project_group_id = getIntent().getStringExtra("project_group_id");
        setBaseTitle(getString(R.string.set_ahead_time));
        ListView lv = (ListView) findViewById(R.id.lv_ahead_time);
        lv.setAdapter(new MinuteAdapter(context, MINUTES));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The value is an Integer, so Gson writes it as a JSON number, for example 15
                // rather than "15".
                update("clock_in_alert", MINUTES.get(position));
            }
        });
    }

    /**
     * PUT updateAttendanceSetting {"key":"clock_in_alert","value":分钟数,"project_group_id":...}
     */
    private void update(String key, Object value) {
        // A dialog is shown for every save, and both callbacks dismiss it.
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        Map<String, Object> hasMap = new HashMap<String, Object>();
        hasMap.put("value", value);
        hasMap.put("project_group_id", project_group_id);
        hasMap.put("key", key);
        try {
            // The map is sent as a UTF-8 JSON body. UTF-8 is always supported by Java, so the
            // catch branch is not expected to run.
            params.setBodyEntity(new StringEntity(new Gson().toJson(hasMap), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new HttpUtils().send(HttpRequest.HttpMethod.PUT, ConstantUtils.updateAttendanceSetting, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dialog.dismiss();
                        ToastUtils.shortgmsg(context, getString(R.string.net_error));
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dialog.dismiss();
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            String errcode = json.getString("errcode");
                            if ("200".equals(errcode)) {
                                // Result code 10001 with an empty Intent is the signal to the
                                // calling screen that the setting changed.
                                setResult(10001, new Intent());
                                ToastUtils.shortgmsg(context, getString(R.string.set_sucess));
                                finish();
                            } else {
                                // On a non-200 errcode the screen stays open, so the user can pick
                                // again.
                                ToastUtils.shortErrorMsg(context, errcode);
                            }
                        } catch (JSONException e) {
                            // For an unparseable response the dialog is already gone and nothing
                            // else is shown.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Builds each row's text by putting the minute value into the ahead_minutes format string.
     */
    class MinuteAdapter extends BaseListAdapter<Integer> {

        public MinuteAdapter(Context context, List<Integer> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.base_item_tv, null);
            }
            ((TextView) convertView.findViewById(R.id.tv_base_item_tv)).setText(
                    String.format(getString(R.string.ahead_minutes), list.get(position)));
            return convertView;
        }
    }
}
