/*
 * Shows one person's attendance for one month, one row per day, with a summary line of day count,
 * abnormal days and total hours. onCreate reads user_id, year and month from the Intent, builds
 * the title from user_name, year and month, and calls getDatas. The project comes from shared
 * preferences, not from the Intent. getDatas GETs the day records, fills tv_summary by counting
 * abnormal statuses and summing working_time, then hands the list to DayAdapter. statusText serves
 * both the summary count and the row colour, so both classify a day the same way. Tapping a day
 * opens CheckOnWorkStatusActivity with that day's attendance_id and date.
 */
package com.bralarel.ejianli.ui.personnel;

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
import com.bralarel.ejianli.bean.AttendanceDayRecord;
import com.bralarel.ejianli.bean.AttendanceDayRecord.MsgBean.AttendancesBean;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个人一个月的考勤（extra user_id、user_name、year、month）：每天的状态和工时，点一天看当天的打卡明细
 */
public class DepartKaoqinQueryDetailsActivity extends BaseActivity {

    private TextView tv_summary;
    private ListView lv;
    /**
     * Filled by a successful load. The click handler indexes it by row position, which matches
     * because DayAdapter uses the same list.
     */
    private List<AttendancesBean> days;
    private String user_id;
    private String year;
    private String month;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_depart_kaoqin_query_details);
        Intent intent = getIntent();
        user_id = intent.getStringExtra("user_id");
        year = intent.getStringExtra("year");
        month = intent.getStringExtra("month");
        tv_summary = (TextView) findViewById(R.id.tv_kaoqin_summary);
        lv = (ListView) findViewById(R.id.lv_kaoqin_days);
        setBaseTitle(intent.getStringExtra("user_name") + " " + year + getString(R.string.year)
                + month + getString(R.string.month));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AttendancesBean day = days.get(position);
                Intent intent = new Intent(context, CheckOnWorkStatusActivity.class);
                intent.putExtra("attendance_id", String.valueOf(day.getAttendance_id()));
                // Month and day are zero-padded to two digits, so month 3 and day 7 become "03"
                // and "07". %d needs integer values here.
                intent.putExtra("clickDays", String.format("%d-%02d-%02d", day.getYear(), day.getMonth(), day.getDay()));
                startActivity(intent);
            }
        });
        getDatas();
    }

    /** 状态 0 正常，大于 0 异常，没有状态为无记录 */
    private int statusText(Object status) {
        // The status arrives as an Object and goes through String.valueOf, so 0, "0" and 0.0 all
        // parse to zero and count as normal. Any other number, such as 2 or -1, counts as
        // abnormal. A null status becomes "null", fails to parse and maps to no_results. The
        // result is a string resource id, which callers compare against R.string.abnormal.
        try {
            return Double.parseDouble(String.valueOf(status)) == 0 ? R.string.normal : R.string.abnormal;
        } catch (NumberFormatException e) {
            return R.string.no_results;
        }
    }

    /**
     * GET getAttendanceMonthRecord?project_group_id=&user_id=&year=&month= ，msg 为
     * {"attendances":[{attendance_id,year,month,day,status,working_time}]}，每天一条
     */
    private void getDatas() {
        loadStart();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // The project id is read from shared preferences, with an empty string when it is not
        // stored.
        params.addQueryStringParameter("project_group_id", SpUtils.getInstance(context).getString("project_group_id", ""));
        params.addQueryStringParameter("user_id", user_id);
        params.addQueryStringParameter("year", year);
        params.addQueryStringParameter("month", month);
        HttpUtils http = new HttpUtils();
        // A zero cache expiry keeps an earlier GET response from being reused on reload.
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getAttendanceMonthRecord, params, new RequestCallBack<String>() {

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
                    // Throws if msg is absent, sending that response to the catch branch even when
                    // errcode is "200".
                    json.getString("msg");
                    if ("200".equals(errcode)) {
                        days = JsonUtils.ToGson(responseInfo.result, AttendanceDayRecord.class).getMsg().getAttendances();
                        if (days != null && days.size() > 0) {
                            // Only abnormal days are counted here. Days with no parseable status
                            // are in days.size() but are counted as neither normal nor abnormal.
                            int abnormal = 0;
                            int seconds = 0;
                            for (AttendancesBean day : days) {
                                if (statusText(day.getStatus()) == R.string.abnormal) {
                                    abnormal++;
                                }
                                // Seconds are summed first and converted once. Three days of 30000
                                // seconds each total 90000, which shows as 25 hours. Each row
                                // shows 30000 / 3600 = 8, so the rows add up to 24.
                                seconds += day.getWorking_time();
                            }
                            tv_summary.setText(String.format(getString(R.string.attendance_days_summary),
                                    days.size(), abnormal, seconds / 3600));
                            lv.setAdapter(new DayAdapter(context, days));
                        } else {
                            // With no days, the summary text is left as it was and no adapter is
                            // set.
                            loadNoData();
                        }
                    } else {
                        loadNonet();
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadNonet();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
            }
        });
    }

    @Override
    public void onReloadClick() {
        super.onReloadClick();
        getDatas();
    }

    class DayAdapter extends BaseListAdapter<AttendancesBean> {

        public DayAdapter(Context context, List<AttendancesBean> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_two_line_text, null);
            }
            AttendancesBean day = list.get(position);
            // This one resource id supplies both the status text and the choice of colour below.
            int status = statusText(day.getStatus());
            ((TextView) convertView.findViewById(R.id.tv_item_title)).setText(
                    day.getMonth() + getString(R.string.month) + day.getDay() + getString(R.string.day));
            TextView tv_desc = (TextView) convertView.findViewById(R.id.tv_item_desc);
            tv_desc.setText(getString(status) + "  " + day.getWorking_time() / 3600 + getString(R.string.hour));
            // Only abnormal days are red. Normal days and days without a record both use the gray
            // colour.
            tv_desc.setTextColor(getResources().getColor(status == R.string.abnormal ? R.color.bg_red : R.color.font_gray));
            return convertView;
        }
    }
}
