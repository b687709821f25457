/*
 * Shows a project's daily reports for one year as an expandable list of months, each month opening
 * to a calendar grid of day cells. Construction fixes the project, year and history flag; initView
 * then fills one empty report list per month, attaches the adapter and listeners, and registers
 * for year-change broadcasts. Expanding a month fetches its reports from the server into the
 * shared per-month lists, and the nested grid adapter reads them to draw cells, mark the chosen
 * day and open a report screen. parentPosition and choosePosition carry the open month and the
 * chosen day across refreshes and returns from that screen.
 */
package com.bralarel.ejianli.base.project;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.MonthWeekDayListInfo;
import com.bralarel.ejianli.fragment.BaseFragment;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.GridViewHeightAndWidthUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目日报
 */
@SuppressLint("ValidFragment")
public class DayFragment extends BaseFragment {

    private View view;
    private ExpandableListView elv_day_report;
    private List<Integer> month;
    private String year;
    private ElvAdapter elvAdapter;
    /**
     * One report list per month group, index-aligned with month so group i holds the reports of
     * month i+1; a list stays empty until its month is fetched.
     */
    private List<List<MonthWeekDayListInfo.ReportList>> days;
    /**
     * Request code that onActivityResult checks to recognise results from the report screen a day
     * cell launches.
     */
    private int DAYDETAIL = 1;
    /**
     * Index of the month group last opened by a click; -2 means none, so onResume has nothing to
     * reload.
     */
    private int parentPosition = -2;
    /**
     * Index, within the open month's report list, of the day drawn as chosen; -2 means none. It
     * resets when another month is opened or the year changes.
     */
    private int choosePosition = -2;
    private String project_group_id;
    private boolean isHistory;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver mYearChangeReceiver;
    private String token;

    /**
     * Lists start empty and are filled by fetchIntent; year must be a decimal string because
     * fetchIntent and the grid parse it as an int.
     */
    public DayFragment(String project_group_id, String year, boolean isHistory) {
        month = new ArrayList<>();
        days = new ArrayList<>();
        this.project_group_id = project_group_id;
        this.year = year;
        this.isHistory = isHistory;
    }

    @Override
    public View initView() {
        // Order matters: fetchIntent fills the month lists before bindViews attaches an adapter
        // that counts them, and the listeners need the list view that bindViews creates.
        fetchIntent();
        bindViews();
        bindListener();
        registerBoardcast();
        return view;
    }

    public void onResume() {
        super.onResume();
        // Re-fetches the last opened month so returning from the report screen shows fresh
        // statuses; month numbers are 1-based, hence +1.
        if (parentPosition >= 0) {
            getData(parentPosition + 1 + "");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the receiver registered in initView so broadcasts no longer reach a fragment whose
        // views are gone.
        if (broadcastManager != null && mYearChangeReceiver != null) {
            broadcastManager.unregisterReceiver(mYearChangeReceiver);
        }
    }

    private void registerBoardcast() {
        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CART_BROADCAST");
        mYearChangeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String new_year = intent.getStringExtra("year");
                // Only a real change of year rebuilds the list; both lists are cleared first
                // because fetchIntent appends to them.
                if (!year.equals(new_year)) {
                    year = new_year;
                    parentPosition = -2;
                    choosePosition = -2;
                    month.clear();
                    days.clear();
                    fetchIntent();

                    Log.i("month.size", month.size() + "");
                    // A fresh adapter resets the list, collapsing any group expanded for the old
                    // year.
                    elvAdapter = new ElvAdapter();
                    elv_day_report.setAdapter(elvAdapter);
                }

            }
        };
        broadcastManager.registerReceiver(mYearChangeReceiver, intentFilter);

    }

    /**
     * Appends one month number and one empty report list per month to show, so callers must clear
     * both lists before calling it again. For the current year it stops at the present month:
     * Calendar.MONTH is zero-based, so in March it is 2 and the loop adds months 1 to 3; any other
     * year gets all 12.
     */
    private void fetchIntent() {
        token = SpUtils.getInstance(context).get("token", null);
        int curmonth = Calendar.getInstance().get(Calendar.MONTH);
        int curyear = Calendar.getInstance().get(Calendar.YEAR);
        if (Integer.parseInt(year) == curyear) {
            for (int i = 1; i < curmonth + 2; i++) {
                month.add(i);
                List<MonthWeekDayListInfo.ReportList> dayReport = new ArrayList<>();
                days.add(dayReport);
            }
        } else {
            for (int i = 1; i < 13; i++) {
                month.add(i);
                List<MonthWeekDayListInfo.ReportList> dayReport = new ArrayList<>();
                days.add(dayReport);
            }
        }
    }

    /**
     * Takes a 1-based month as a string, requests that month's day reports for this project and
     * year, and shows a progress dialog until either callback dismisses it.
     */
    private void getData(final String month) {
        final Dialog dialog = Util.createProgressDialog(context, "...");
        String url = ConstantUtils.getReports;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", token);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("type", NumConstant.DAY + "");
        params.addQueryStringParameter("year", year + "");
        params.addQueryStringParameter("month", month);
        Log.e("params", year + "--" + NumConstant.DAY + "--" + project_group_id);
        dialog.show();
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                Log.i("day", s.toString());
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i("day", responseInfo.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if (errcode.equals("200")) {
                        // The msg field is itself JSON text, parsed into the report bean; its
                        // reports replace the month's list in place, so grid adapters already
                        // holding that list see the new data.
                        MonthWeekDayListInfo monthWeekDayListInfo = JsonUtils.ToGson(msg, MonthWeekDayListInfo.class);

                        // Maps the 1-based month back to its list index, e.g. "3" updates
                        // days.get(2).
                        days.get(Integer.parseInt(month) - 1).clear();
                        days.get(Integer.parseInt(month) - 1).addAll(monthWeekDayListInfo.reports);
                        elvAdapter.notifyDataSetChanged();

                    } else {
                        // Any errcode other than "200" leaves the month's previous reports in
                        // place.
                        ToastUtils.shortgmsg(context, getString(R.string.no_results));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindListener() {
        elv_day_report.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Fetches only when the group is about to expand, not when a click collapses it,
                // and records it as the open month with no chosen day.
                if (!parent.isGroupExpanded(groupPosition)) {
                    getData(groupPosition + 1 + "");
                    parentPosition = groupPosition;
                    choosePosition = -2;
                }
                // Returning false keeps the list's default expand or collapse behaviour.
                return false;
            }
        });

        elv_day_report.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses every other group so at most one month is open at a time.
                for (int i = 0; i < elvAdapter.getGroupCount(); i++) {
                    if (groupPosition != i)// 判断，当groupPosition即下表不等于预先需要伸
                    {
                        // 缩的列时，我们就把它回缩掉
                        elv_day_report.collapseGroup(i);
                    }
                }
            }
        });
    }

    private void bindViews() {
        view = createViewLoad(R.layout.fragment_day, 0, R.id.elv_day_report);
        elv_day_report = (ExpandableListView) view.findViewById(R.id.elv_day_report);
        elvAdapter = new ElvAdapter();
        elv_day_report.setAdapter(elvAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The report screen may return the index of the day it ended on; storing it makes the next
        // redraw mark that day as chosen.
        if (resultCode == Activity.RESULT_OK && requestCode == DAYDETAIL) {
            if (data.getStringExtra("childPosition") != null) {
                this.choosePosition = Integer.parseInt(data.getStringExtra("childPosition"));
            }
        }
    }

    /**
     * Presents each month as a group with exactly one child, the calendar grid for the whole
     * month.
     */
    class ElvAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return month.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return month.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // The single child stands for the month's whole report list rather than one report.
            return days.get(groupPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder groupHolder;
            if (convertView == null) {
                groupHolder = new GroupHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_monthly_report, null);
                groupHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                groupHolder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_time);
                convertView.setTag(groupHolder);
            } else {
                groupHolder = (GroupHolder) convertView.getTag();
            }

            // Labels the group with the English month name and year, otherwise in the form
            // year年month月.
            if (Util.isCurrentEnvironmentEnglish(context)) {
                groupHolder.tv_time.setText(Util.getEnMonthName(month.get(groupPosition)) + " " + year);
            } else {
                groupHolder.tv_time.setText(year + "年" + month.get(groupPosition) + "月");
            }

            if (isExpanded) {
                groupHolder.iv_arrow.setBackgroundResource(R.drawable.close);
            } else {
                groupHolder.iv_arrow.setBackgroundResource(R.drawable.open);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView == null) {
                holder = new ChildHolder();
                convertView = View.inflate(context, R.layout.item_day_fragment, null);
                holder.gv_day = (MyGridView) convertView.findViewById(R.id.gv_day);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }

            // A new grid adapter is built on every bind so it reads the current year and this
            // group's month; the grid is sized by the helper only after its adapter is set.
            ChildAdapter childAdapter = new ChildAdapter(year, groupPosition);
            holder.gv_day.setAdapter(childAdapter);
            GridViewHeightAndWidthUtils.setListViewHeightBasedOnChildren(holder.gv_day);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    static class ViewHolder {
        public ImageView iv_status;
        public LinearLayout ll_item;
    }

    /**
     * Grid adapter for one month: leading blank cells pad the first row up to the weekday of the
     * 1st, followed by one cell per report.
     */
    class ChildAdapter extends BaseAdapter {
        private int void_day;
        private int groupPosition;
        private String year;
        private int oldPosition = -2;

        public ChildAdapter(String year, int groupPosition) {
            this.year = year;
            this.groupPosition = groupPosition;
        }

        /**
         * Calendar months are zero-based, so groupPosition serves directly as the month.
         * DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so a month starting on Wednesday (4) gets
         * 3 blanks and, with 30 reports, 33 cells.
         */
        @Override
        public int getCount() {
            Calendar cal = Calendar.getInstance();
            cal.set(Integer.parseInt(year), groupPosition, 1);
            // getView reads void_day, so it relies on getCount having run for this adapter first.
            void_day = cal.get(Calendar.DAY_OF_WEEK);
            return days.get(groupPosition).size() + void_day - 1;
        }

        @Override
        public Object getItem(int position) {
            return days.get(groupPosition).get(position);
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_day, null);
                holder.iv_status = (ImageView) convertView.findViewById(R.id.iv_status);
                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            TextView tv_num = (TextView) convertView.findViewById(R.id.tv_num);
            LinearLayout ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            // Re-marks the day chosen by a click or returned by the report screen before drawing.
            if (choosePosition >= 0) {
                days.get(groupPosition).get(choosePosition).isChecked = true;
            }
            String status = null;
            // Cells before void_day-1 are padding; the report index is position - void_day + 1,
            // e.g. with void_day 4 position 3 maps to the first report.
            if (position >= void_day - 1) {
                tv_num.setText(days.get(groupPosition).get(position - void_day + 1).day);
                status = days.get(groupPosition).get(position - void_day + 1).is_verified;
                if (days.get(groupPosition).get(position - void_day + 1).isChecked) {
                    tv_num.setBackgroundDrawable(getResources().getDrawable(R.drawable.day_blue));
                    tv_num.setTextColor(getResources().getColor(R.color.white));
                } else {
                    tv_num.setBackgroundColor(getResources().getColor(R.color.bg_gray_day));
                    // With Sunday-first rows of seven, columns 0 and 6 get the weekend colour.
                    if ((position % 7 == 6) || (position % 7 == 0)) {
                        tv_num.setTextColor(getResources().getColor(R.color.font_gray));
                    } else {
                        tv_num.setTextColor(getResources().getColor(R.color.font_black));
                    }
                }

                int curmonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int curyear = Calendar.getInstance().get(Calendar.YEAR);
                int curday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                // Compares the cell's date with today by building both as year/month/day strings;
                // the cell's day is report index + 1, so report i is taken as day i+1. A match
                // turns the number red over the colour chosen above.
                if ((year + getString(R.string.year) + (groupPosition + 1) + getString(R.string.month) + (position - void_day + 2) + getString(R.string.day)).equals(curyear + getString(R.string.year) + curmonth + getString(R.string.month) + curday + getString(R.string.day))) {
                    tv_num.setTextColor(getResources().getColor(R.color.font_red));
                }

                ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the chosen flag in every month, then toggles: a second click on
                        // the same cell in this adapter unchecks it instead.
                        for (int i = 0; i < days.size(); i++) {
                            for (int j = 0; j < days.get(i).size(); j++) {
                                days.get(i).get(j).isChecked = false;
                            }
                        }
                        if (oldPosition != position) {
                            days.get(groupPosition).get(position - void_day + 1).isChecked = true;
                            oldPosition = position;
                        } else {
                            days.get(groupPosition).get(position - void_day + 1).isChecked = false;
                            oldPosition = -2;
                        }
                        notifyDataSetChanged();
                        // Opens the report screen on either toggle, passing project, date, status
                        // and the month's full report list; the cast requires that list to be
                        // Serializable.
                        Intent intent = new Intent(context, MonthReportActivity.class);
                        intent.putExtra("project_group_id", project_group_id);
                        intent.putExtra("type", NumConstant.DAY + "");
                        intent.putExtra("year", year);
                        intent.putExtra("isHistory", isHistory);
                        intent.putExtra("month", groupPosition + 1 + "");
                        intent.putExtra("day", days.get(groupPosition).get(position - void_day + 1).day);
                        intent.putExtra("is_verified", days.get(groupPosition).get(position - void_day + 1).is_verified);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("reports", (Serializable) days.get(groupPosition));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, DAYDETAIL);
                        // Remembers the report index so the next redraw keeps this day marked.
                        choosePosition = position - void_day + 1;
                    }
                });
            }


            // No status or "-1" hides the icon, "0" shows yellow and "1" blue; any other value
            // leaves the icon as the recycled view had it.
            if (status != null) {
                if (status.equals("-1")) {
                    holder.iv_status.setVisibility(View.INVISIBLE);
                } else if (status.equals("0")) {
                    holder.iv_status.setVisibility(View.VISIBLE);
                    holder.iv_status.setImageResource(R.drawable.yellow);
                } else if (status.equals("1")) {
                    holder.iv_status.setVisibility(View.VISIBLE);
                    holder.iv_status.setImageResource(R.drawable.blue);
                }
            } else {
                holder.iv_status.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    static class ChildHolder {
        public MyGridView gv_day;
    }

    static class GroupHolder {
        public TextView tv_time;
        public ImageView iv_arrow;
    }
}
