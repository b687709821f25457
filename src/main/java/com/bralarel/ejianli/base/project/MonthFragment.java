/*
 * Shows one project group's monthly reports for a single year and opens MonthReportActivity when a
 * month row is tapped. initView reads the saved token, inflates the list, attaches the tap
 * listener and registers a local broadcast receiver for year changes. onResume, the reload button
 * and that receiver each clear the shared reports list and call getData. A successful response
 * refills reports, and the adapter redraws from it. The year string is shared by the request, the
 * row labels and the extras sent to the report screen, and onDestroyView unregisters the receiver
 * registered in initView.
 */
package com.bralarel.ejianli.base.project;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.MonthWeekDayListInfo;
import com.bralarel.ejianli.fragment.BaseFragment;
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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The group id, year and history flag arrive through a constructor with arguments, which lint's
 * ValidFragment check reports; this annotation silences that check.
 */
@SuppressLint("ValidFragment")
public class MonthFragment extends BaseFragment {

    private View view;
    private ListView lv_month;
    private MonthAdapter monthAdapter;
    /**
     * Holds the reports of the current year; the adapter, the tap handler and the request callback
     * all read it, and every refetch clears it first.
     */
    public List<MonthWeekDayListInfo.ReportList> reports = new ArrayList<>();

    private String token;
    /**
     * Year as text, for example a four-digit year; getCount parses it with Integer.parseInt, so it
     * must hold only digits.
     */
    private String project_group_id, year;

    /**
     * Not used for loading here; it is only passed on to MonthReportActivity.
     */
    private boolean isHistory;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mYearChangeReceiver;


    public MonthFragment(String project_group_id, String year, boolean isHistory) {
        this.project_group_id = project_group_id;
        this.year = year;
        this.isHistory = isHistory;
    }

    @Override
    public View initView() {
        // fetchIntent runs first so the token is set before any request, and bindViews must run
        // before bindListener because the listener is attached to lv_month.
        fetchIntent();
        bindViews();
        bindListener();
        registerBoardcast();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing and notifying before the request removes rows from an earlier load while the
        // new one is pending; this runs on first display and again on each return from the report
        // screen.
        reports.clear();
        monthAdapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        broadcastManager.unregisterReceiver(mYearChangeReceiver);
    }


    private void registerBoardcast() {
        //获取实例
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        //类型要与发送广播一致
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        //实例化mYearChangeReceiver
        mYearChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String new_year = intent.getStringExtra("year");
                // TextUtils.equals also treats two nulls as equal, so a broadcast for the year
                // already shown sends no request; the adapter is refreshed later by getData's
                // success path.
                if (!TextUtils.equals(new_year, year)) {
                    year = new_year;
                    reports.clear();
                    getData();
                }
            }
        };
        //注册广播mYearChangeReceiver
        broadcastManager.registerReceiver(mYearChangeReceiver, intentFilter);
    }

    private void bindListener() {
        lv_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // month and is_verified are read from reports at the tapped position, so list rows
                // must stay in the same order as reports.
                Intent intent = new Intent(context, MonthReportActivity.class);
                intent.putExtra("project_group_id", project_group_id);
                intent.putExtra("type", "" + NumConstant.MONTH);
                intent.putExtra("year", year);
                intent.putExtra("isHistory", isHistory);
                intent.putExtra("month", reports.get(position).month);
                intent.putExtra("is_verified", reports.get(position).is_verified);
                startActivity(intent);
            }
        });
    }


    private void fetchIntent() {

        // Null when no token is saved; the value is sent as the Authorization header of every
        // request.
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void getData() {
        String url = ConstantUtils.getReports;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        // GET query: the group id, type "2" (NumConstant.MONTH) and the selected year.
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("type", "" + NumConstant.MONTH);
        params.addQueryStringParameter("year", "" + year);
        // Loading state: loadStart here, loadNonet on failure, loadSuccess on any response, then
        // loadNoData when errcode is not "200".
        loadStart();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                loadNonet();
                Log.i("", msg.toString());
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("month", responseInfo.result.toString());
                loadSuccess();
                JSONObject json = null;
                try {
                    json = new JSONObject(responseInfo.result);
                    // The body carries errcode and msg as strings, and msg itself holds the JSON
                    // that is mapped to MonthWeekDayListInfo.
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        MonthWeekDayListInfo month = JsonUtils.ToGson(msg, MonthWeekDayListInfo.class);
                        // Cleared again just before addAll, so the list holds only the reports of
                        // the latest successful response.
                        reports.clear();
                        reports.addAll(month.reports);
                        monthAdapter.notifyDataSetChanged();
                    } else {
                        loadNoData();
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
        reports.clear();
        getData();
    }

    private void bindViews() {
        view = createViewLoad(R.layout.fragment_month, 0, R.id.lv_month);
        lv_month = (ListView) view.findViewById(R.id.lv_month);

        monthAdapter = new MonthAdapter();
        lv_month.setAdapter(monthAdapter);


    }

    /**
     * Caches a row's views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public TextView tv_time;
        public ImageView iv_status;
        public ImageView iv_arrow;
    }


    class MonthAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            int size = 0;
            int curmonth = Calendar.getInstance().get(Calendar.MONTH);//返回值从0-11
            int curyear = Calendar.getInstance().get(Calendar.YEAR);
            int relyear = Integer.parseInt(year);
            if (reports.size() > 0) {
                if (curyear == relyear) {
                    size = curmonth + 1;
                } else
                    size = reports.size();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            return reports.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when no recycled view is given; otherwise its holder
            // comes back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_month_fragment, null);
                holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time_month);
                holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status_month);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // In English the month string is parsed and turned into a month name followed by the
            // year; otherwise the label is the year, 年, the month and 月.
            if (Util.isCurrentEnvironmentEnglish(context)) {
                int month = Util.parseInt(reports.get(position).month);
                holder.tv_time.setText(Util.getEnMonthName(month) + " " + year);
            } else {
                holder.tv_time.setText(year + "年" + reports.get(position).month + "月");
            }

            // is_verified "-1" hides the status icon, "0" shows it yellow and "1" shows it blue;
            // any other value leaves the icon as it was.
            if (reports.get(position).is_verified.equals("-1"))
                holder.iv_status.setVisibility(View.INVISIBLE);
            else if (reports.get(position).is_verified.equals("0")) {
                holder.iv_status.setBackgroundResource(R.drawable.yellow);
                holder.iv_status.setVisibility(View.VISIBLE);
            } else if (reports.get(position).is_verified.equals("1")) {
                holder.iv_status.setBackgroundResource(R.drawable.blue);
                holder.iv_status.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }


}
