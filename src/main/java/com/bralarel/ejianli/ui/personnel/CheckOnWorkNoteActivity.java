/*
 * Shows the current user's attendance for one project, one row per month, and opens that month's
 * day list when a row is tapped. onCreate reads project_group_id from the Intent, sets the row
 * click handler and calls getDatas. getDatas GETs the monthly records with caching off and hands
 * the list to MonthAdapter. onReloadClick repeats the same request. The loaded list is kept in
 * months so the click handler can find the tapped month. The handler passes the user id from
 * shared preferences, the user's name, and that month's year and month as strings to
 * DepartKaoqinQueryDetailsActivity.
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
import com.bralarel.ejianli.bean.UserResult;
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
 * 我的考勤记录：按月列出我在当前工程的出勤天数、外勤次数和工时，点一个月打开当月每天的记录
 * （DepartKaoqinQueryDetailsActivity）
 */
public class CheckOnWorkNoteActivity extends BaseActivity {

    private ListView lv;
    /**
     * Set only by a successful load. The same list backs the adapter, so a row's position indexes
     * it directly.
     */
    private List<AttendancesBean> months;
    /**
     * Taken from the launching Intent and sent unchanged as the project_group_id query parameter.
     */
    private String project_group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_check_on_work_note);
        project_group_id = getIntent().getStringExtra("project_group_id");
        lv = (ListView) findViewById(R.id.lv_check_on_work_note);
        setBaseTitle(getString(R.string.my_attendance_record));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AttendancesBean month = months.get(position);
                // The current user may be null. The name then falls back to an empty string, as it
                // also does when its user field is null.
                UserResult currentUser = Util.getCurrentUser(context);
                Intent intent = new Intent(context, DepartKaoqinQueryDetailsActivity.class);
                // Read from shared preferences, with an empty string when nothing is stored.
                intent.putExtra("user_id", SpUtils.getInstance(context).getString("user_id", ""));
                intent.putExtra("user_name", currentUser != null && currentUser.user != null
                        ? currentUser.user.name : "");
                // The detail screen reads year and month with getStringExtra, so the numbers are
                // turned into strings here.
                intent.putExtra("year", month.getYear() + "");
                intent.putExtra("month", month.getMonth() + "");
                startActivity(intent);
            }
        });
        getDatas();
    }

    /**
     * GET getMyAttendanceRecord?project_group_id= ，msg 为 {"attendances":[{year,month,total_attendance,
     * out_attendance,working_time}]}，每月一条
     */
    private void getDatas() {
        // Puts the screen into its loading state. Each callback below ends it in one of its
        // outcomes.
        loadStart();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("project_group_id", project_group_id);
        HttpUtils http = new HttpUtils();
        // A zero expiry keeps an earlier cached GET response from being reused, so a reload always
        // asks the server again.
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getMyAttendanceRecord, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure shows the no-network state, from which onReloadClick can start
                // getDatas again.
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Loading ends before parsing, and the branches below may still switch to the
                // no-data or no-network state.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    // getString throws if msg is missing, so such a response goes to the catch
                    // branch even when errcode is "200".
                    json.getString("msg");
                    if ("200".equals(errcode)) {
                        // The same text is parsed a second time with Gson into the bean, and only
                        // its attendances list is kept.
                        months = JsonUtils.ToGson(responseInfo.result, AttendanceDayRecord.class).getMsg().getAttendances();
                        // A null or empty list shows the no-data state and leaves the list without
                        // an adapter.
                        if (months != null && months.size() > 0) {
                            lv.setAdapter(new MonthAdapter(context, months));
                        } else {
                            loadNoData();
                        }
                    } else {
                        // Any errcode other than "200" is shown like a failure, and the code
                        // itself goes to shortErrorMsg.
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
        // After the base class handles the reload click, the same request runs again.
        super.onReloadClick();
        getDatas();
    }

    /**
     * Builds one two-line row per month: the title is the year and month, and the description is
     * the formatted monthly summary.
     */
    class MonthAdapter extends BaseListAdapter<AttendancesBean> {

        public MonthAdapter(Context context, List<AttendancesBean> list) {
            super(context, list);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                convertView = inflater.inflate(R.layout.item_two_line_text, null);
            }
            // working_time is divided by 3600 to give hours. With integer values this truncates,
            // so 9000 seconds shows as 2.
            AttendancesBean month = list.get(position);
            ((TextView) convertView.findViewById(R.id.tv_item_title)).setText(
                    month.getYear() + getString(R.string.year) + month.getMonth() + getString(R.string.month));
            ((TextView) convertView.findViewById(R.id.tv_item_desc)).setText(String.format(
                    getString(R.string.attendance_month_summary), month.getTotal_attendance(),
                    month.getOut_attendance(), month.getWorking_time() / 3600));
            return convertView;
        }
    }
}
