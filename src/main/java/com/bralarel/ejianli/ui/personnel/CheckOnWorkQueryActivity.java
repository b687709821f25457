/*
 * Shows one day's attendance records for the project group saved in preferences, for a day picked
 * on a calendar, filtered to all, normal or abnormal entries. onCreate reads preferences and the
 * intent, binds views and listeners, puts today into the click fields and requests that day. Date
 * selection, the radio buttons, the add button and reload all go through getData. getData saves
 * its arguments for the retry button, sends a GET with project_group_id, year, month and day,
 * filters the returned list by status and sets a new MyDayAdapter. A department list loaded by
 * getTaskList fills the content field used by later queries, and tapping a row opens its detail
 * screen.
 */
package com.bralarel.ejianli.ui.personnel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bralarel.R;
import com.bralarel.ejianli.bean.AttendanceDayRecord;
import com.bralarel.ejianli.bean.DepartmentInfo;
import com.bralarel.ejianli.bean.GetAttendaceUnitDepartment;
import com.bralarel.ejianli.bean.GetAttendanceProjectGroupUnits;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.ui.personnel.Calendar.CalendarView;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.MyListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOnWorkQueryActivity extends BaseActivity {
    private CalendarView calendar;
    private ImageView iv_back;
    private MyListView listview;
    private LinearLayout ll_no_data,ll_err;
    private ListView lv_extra_task;
    private EditText edt_extra_name;
    private Button btn_add,bt_restart;
    private TextView show_calendar, hide_calendar, tv_day_detail;
    private RadioButton rb_all, rb_normal, rb_unormal;
    /**
     * Today's date as text from formatter; onCreate splits it into the click fields.
     */
    private String date = null;
    private ImageView iv_find;
    /**
     * Pattern "yyyy-MM-dd", set in onCreate; getWeekOfDate parses with it, so it must exist before
     * any date listener fires or that call fails.
     */
    SimpleDateFormat formatter;
    private MyDayAdapter myDayAdapter;
    /**
     * Status filter passed to getData: 0 keeps every record, 1 keeps status "0.0" (normal), 2
     * keeps status "1.0" (abnormal).
     */
    int type = 0;
    /**
     * Selected day as "yyyy-MM-dd", sent as the clickDays extra when a record row opens its detail
     * screen.
     */
    String clickDays;
    int clickYear;
    /**
     * Month is 1-based here (Calendar.MONTH + 1), and it is sent to the server in that form.
     */
    int clickMonth;
    int clickDay;
    private View pwView;
    private MyTaskAdapter extraTaskAdapter;
    private ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items;
    /**
     * content holds the department id picked from the department list; while it is null, queries
     * pass "0" instead.
     */
    private String department_id, token, content;
    private String unit_id;
    private String project_group_id;
    private ProgressBar pb;
    private List<GetAttendanceProjectGroupUnits.Unit> units = new ArrayList<>();
    private List<GetAttendaceUnitDepartment.DepartmentBean> departments = new ArrayList<>();
    /**
     * Arguments of the last getData call, replayed by the retry button so a failed request is sent
     * again unchanged.
     */
    private String currentDepartmentId;
    private String currentYear;
    private String currentMonth;
    private String currentDay;
    private int currentState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewLoad(
                R.layout.activity_check_on_work_query,
                R.id.ll_personnel_title,
                R.id.tv_title_personnel);
        // Views are bound before listeners are attached, because bindListeners dereferences the
        // fields that bindViews fills.
        fetchIntent();
        bindViews();
        bindListeners();
        formatter = new SimpleDateFormat(
                "yyyy-MM-dd");
        Date curDate = new Date(
                System.currentTimeMillis());// 获取当前时间
        date = formatter.format(curDate);
        if (date != null) {
            // The year is the text before the first dash; parseInt drops leading zeros, so a month
            // part of "03" yields 3, the same 1-based value the date listener produces.
            int years = Integer.parseInt(date.substring(0,
                    date.indexOf("-")));
            int month = Integer
                    .parseInt(date.substring(
                            date.indexOf("-") + 1,
                            date.lastIndexOf("-")));
            int day = Integer.parseInt(date.substring(
                    date.lastIndexOf("-") + 1,
                    date.length()));
            try {
                // getWeekOfDate throws ParseException only if the text does not match the
                // formatter pattern; here the text comes from the same formatter.
                tv_day_detail.setText(date + "  "
                        + getWeekOfDate(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            clickDay = day;
            clickMonth = month;
            clickYear = years;
            clickDays = date;
            // Requests today with department "0" and the current filter; initData may send a
            // second request for the intent's department, and whichever response arrives last sets
            // the list.
            getData("0", String.valueOf(years),
                    String.valueOf(month),
                    String.valueOf(day), type);
        }
        initData();
    }

    private void initData() {
        // department_id comes from the starting intent and is null when the caller sent no such
        // extra, in which case no extra request is made.
        if (department_id != null) {
            getData(department_id,
                    String.valueOf(clickYear),
                    String.valueOf(clickMonth),
                    String.valueOf(clickDay), type);
        }
    }

    /**
     * Turns a "yyyy-MM-dd" string into a localized weekday name. DAY_OF_WEEK runs from 1 (Sunday)
     * to 7 (Saturday), so subtracting 1 indexes the array, whose order starts with Sunday; a
     * Monday gives 2 - 1 = 1.
     */
    public String getWeekOfDate(String pTime)
            throws ParseException {

        String[] weekDays = {
                getString(R.string.sunday),
                getString(R.string.monday),
                getString(R.string.tuesday),
                getString(R.string.wednesday),
                getString(R.string.thursday),
                getString(R.string.friday),
                getString(R.string.saturday)};

        Calendar cal = Calendar.getInstance();
        cal.setTime(formatter.parse(pTime));

        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;

        return weekDays[w];
    }

    private void fetchIntent() {
        Intent intent = getIntent();
        // Project group and token are read from shared preferences; the department id is the only
        // value taken from the intent.
        project_group_id = SpUtils.getInstance(context).get("project_group_id", null);
        department_id = intent.getStringExtra("department_id");
        token = SpUtils.getInstance(context).get("token", null);
    }

    private void bindViews() {
        calendar = (CalendarView) findViewById(R.id.calendar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // This header layout is inflated on its own, so its list, edit text and add button are
        // looked up in pwView rather than in the activity layout.
        pwView = View.inflate(getApplicationContext(), R.layout.extra_list_head, null);
        lv_extra_task = (ListView) pwView.findViewById(R.id.lv_extra_task);
        edt_extra_name = (EditText) pwView.findViewById(R.id.edt_extra_name);
        btn_add = (Button) pwView.findViewById(R.id.btn_add);
        show_calendar = (TextView) findViewById(R.id.show_calendar);
        hide_calendar = (TextView) findViewById(R.id.hide_calendar);
        tv_day_detail = (TextView) findViewById(R.id.tv_day_detail);
        listview = (MyListView) findViewById(R.id.listview);
        rb_all = (RadioButton) findViewById(R.id.rb_all);
        rb_normal = (RadioButton) findViewById(R.id.rb_normal);
        rb_unormal = (RadioButton) findViewById(R.id.rb_unormal);
        iv_find = (ImageView) findViewById(R.id.iv_find);
        pb = (ProgressBar) findViewById(R.id.pb);
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        ll_err = (LinearLayout) findViewById(R.id.ll_err);
        bt_restart = (Button) findViewById(R.id.bt_restart);
    }

    private void bindListeners() {
        // Retry replays the last request using the current* fields that getData stored, including
        // its department and filter.
        bt_restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData(currentDepartmentId,
                        currentYear,
                        currentMonth,
                        currentDay, currentState);
            }
        });
        this.iv_back.setOnClickListener(this);
        this.show_calendar.setOnClickListener(this);
        this.hide_calendar.setOnClickListener(this);
        this.iv_find.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DepartKaoqinQueryActivity.class);
                startActivity(intent);
            }
        });
        // Picking a day updates the header text and the click fields, then queries that day with
        // the chosen department or "0".
        calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(date);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                try {
                    tv_day_detail.setText(sdf.format(date) + "  " + getWeekOfDate(sdf.format(date)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                clickDays = sdf.format(date);
                clickYear = year;
                clickMonth = month;
                clickDay = day;
                if (content != null) {
                    getData(content, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                } else {
                    getData("0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                }

            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
        calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
            @Override
            public void onChangedToPreMonth(
                    Date dateOfMonth) {
                // Month paging starts the background month task and shows a toast with the new
                // month, chosen by the current language.
                new GetCalendarsOfMonthTask(
                        dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Current month " + month, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "当前月份" + month, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onChangedToNextMonth(
                    Date dateOfMonth) {
                new GetCalendarsOfMonthTask(
                        dateOfMonth).execute();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c = Calendar.getInstance();
                c.setTime(dateOfMonth);
                int year = c.get(Calendar.YEAR);
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                if (Util.isCurrentEnvironmentEnglish(context)) {
                    Toast.makeText(
                            getApplicationContext(),
                            "Current month " + month, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(
                            getApplicationContext(),
                            "当前月份" + month, Toast.LENGTH_LONG).show();
                }
            }
        });
        new GetCalendarsOfMonthTask(Calendar
                .getInstance().getTime()).execute();


        // The tapped position indexes items, the same list MyTaskAdapter shows, so items must have
        // been filled by getTaskList first; the department name fills the edit text and its id
        // becomes content.
        this.lv_extra_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edt_extra_name.setText(items.get(position).getDepartment_name());
                content = String.valueOf(items.get(position).getDepartment_id());
            }
        });
        this.btn_add.setOnClickListener(this);
        // The radio buttons and the add button are handled in onClick through the activity's own
        // listener.
        this.rb_unormal.setOnClickListener(this);
        this.rb_normal.setOnClickListener(this);
        this.rb_all.setOnClickListener(this);
    }

    private List<List<Calendar>> getCalendarsOfMonth(String year, String month) {
        List<List<Calendar>> data = new ArrayList<List<Calendar>>();
        int yearI = Integer.parseInt(year);
        int monthI = Integer.parseInt(month) - 1;
        List<Calendar> feeds = new ArrayList<Calendar>();
        for (int i = 0; i < 15; i++) {
            int day = (new Random().nextInt(30) + 1);
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            feeds.add(cal);
        }
        data.add(feeds);
        List<Calendar> calendars = new ArrayList<Calendar>();
        for (int i = 0; i < 21; i++) {
            int day = (new Random().nextInt(30) + 1);
            Calendar cal = Calendar.getInstance();
            cal.set(yearI, monthI, day, 0, 0, 0);
            calendars.add(cal);
        }
        data.add(calendars);
        return data;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
                Intent intent = new Intent();
                // Result code 10002 with an empty intent tells the caller this screen was closed
                // with the back icon.
                setResult(10002, intent);
                finish();
                break;
            // The show and hide labels swap visibility so only the one matching the calendar's
            // state is visible.
            case R.id.show_calendar:
                calendar.setVisibility(View.VISIBLE);
                show_calendar.setVisibility(View.GONE);
                hide_calendar.setVisibility(View.VISIBLE);
                break;
            case R.id.hide_calendar:
                calendar.setVisibility(View.GONE);
                show_calendar.setVisibility(View.VISIBLE);
                hide_calendar.setVisibility(View.GONE);
                break;
            // Each filter button stores its type, then requests the selected day with department
            // "0" and that filter.
            case R.id.rb_all:
                type = 0;
                getData("0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                break;
            case R.id.rb_normal:
                type = 1;
                getData("0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                break;
            case R.id.rb_unormal:
                type = 2;
                getData("0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), type);
                break;
            case R.id.btn_add:
                // Queries only when the department name box has text; it uses the picked
                // department id if there is one and always asks for all records (filter 0) without
                // changing type.
                if (!edt_extra_name.getText().toString().isEmpty()) {
                    if (content != null) {
                        getData(content, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
                    } else {
                        getData("0", String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
                    }
                }
                break;

        }
    }

    /**
     * Loads attendance for one day and shows it filtered by t. The arguments are stored first so
     * the retry button can repeat this exact call. The progress bar is shown and the empty and
     * error panels are hidden before sending; every callback hides the progress bar again. Only
     * project_group_id, year, month and day are sent as query parameters.
     */
    private void getData(String department_id, String year, String month, String day, int t) {
        currentDepartmentId = department_id;
        currentMonth = month;
        currentYear = year;
        currentDay = day;
        currentState = t;
        pb.setVisibility(View.VISIBLE);
        this.ll_no_data.setVisibility(View.GONE);
        this.ll_err.setVisibility(View.GONE);
        Log.i("department_id", String.valueOf(department_id));
        Util.createProgressDialog(context, null);
        String s = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.getAttendanceDayRecord;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        params.addQueryStringParameter("project_group_id", project_group_id);
        params.addQueryStringParameter("year", year);
        params.addQueryStringParameter("month", month);
        params.addQueryStringParameter("day", day);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException exception, String message) {
                pb.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.GONE);
                ll_err.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                pb.setVisibility(View.GONE);
                ll_no_data.setVisibility(View.GONE);
                ll_err.setVisibility(View.GONE);
                Log.i("assigntask", response.result.toString());

                try {
                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    // The response counts as valid only when errcode is the string "200"; any
                    // other code shows a short error message and the error panel.
                    if (errcode.equals("200")) {
                        AttendanceDayRecord attendanceDayRecord = JsonUtils.ToGson(response.result, AttendanceDayRecord.class);
                        List<AttendanceDayRecord.MsgBean.AttendancesBean> list = attendanceDayRecord.getMsg().getAttendances();
                        List<AttendanceDayRecord.MsgBean.AttendancesBean> newList = new ArrayList<>();
                        // An empty or null attendance list skips filtering and shows the no-data
                        // panel with an empty adapter.
                        if (list != null && list.size() > 0) {
                            // Filtering compares the status's text form: a list whose statuses are
                            // 0.0, 1.0 and 0.0 gives two rows for t = 1 and one row for t = 2. Any
                            // t other than 0, 1 or 2 keeps nothing, so the no-data panel shows.
                            if (t == 0) {
                                newList.clear();
                                newList.addAll(list);
                                newList = list;
                            }else if (t==1){
                                newList.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    if (String.valueOf(list.get(i).getStatus()).equals("0.0")) {
                                        newList.add(list.get(i));
                                    }
                                }
                            } else if (t==2){
                                newList.clear();
                                for (int i = 0; i < list.size(); i++) {
                                    if (String.valueOf(list.get(i).getStatus()).equals("1.0")) {
                                        newList.add(list.get(i));
                                    }
                                }
                            }
                           // The no-data panel is shown when filtering left no rows, even if the
                           // server sent records.
                           if(newList != null && newList.size()>0){
                               ll_no_data.setVisibility(View.GONE);
                           }else{
                               ll_no_data.setVisibility(View.VISIBLE);
                           }
                            // A new adapter is built for each response, so the list always shows
                            // the latest filtered result.
                            myDayAdapter = new MyDayAdapter(CheckOnWorkQueryActivity.this, newList);
                            listview.setAdapter(myDayAdapter);
                        }else {
                            ll_no_data.setVisibility(View.VISIBLE);
                            myDayAdapter = new MyDayAdapter(CheckOnWorkQueryActivity.this, newList);
                            listview.setAdapter(myDayAdapter);
                        }
                    } else {
                        ToastUtils.shortErrorMsg(context,errcode);
                        ll_err.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    class GetCalendarsOfMonthTask extends
            AsyncTask<Object, Object, String> {

        List<List<Calendar>> calsList;
        Date dateOfMonth;

        public GetCalendarsOfMonthTask(Date dateOfMonth) {
            this.dateOfMonth = dateOfMonth;
        }

        @Override
        protected String doInBackground(Object... params) {

            Calendar cal = Calendar.getInstance();
            cal.setTime(dateOfMonth);
            calsList = getCalendarsOfMonth(
                    cal.get(Calendar.YEAR) + "",
                    (cal.get(Calendar.MONTH) + 1) + "");

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (calsList != null && calsList.size() > 1) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(dateOfMonth);
            }
        }

    }

    /**
     * Loads the project group's departments from a URL ending in the project group id and shows
     * them in the department list. The progress dialog is dismissed on failure and on every
     * success path.
     */
    private void getTaskList() {
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        token = SpUtils.getInstance(getApplicationContext()).get("token", null);
        String url = ConstantUtils.getDepartments + "/" + project_group_id;
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String message) {
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                Log.i("assigntask", response.result.toString());
                dialog.dismiss();
                try {
                    JSONObject json = new JSONObject(response.result);
                    String errcode = json.getString("errcode");
                    // The items list is replaced only when the server returns at least one
                    // department, so an empty answer keeps the previous list and click positions.
                    if (errcode.equals("200")) {
                        DepartmentInfo departmentInfo = JsonUtils.ToGson(response.result, DepartmentInfo.class);
                        List<DepartmentInfo.MsgEntity.DepartmentEntity> departmentList = departmentInfo.getMsg().getDepartments();
                        if (departmentList != null && departmentList.size() > 0) {
                            items = new ArrayList<>();
                            items.addAll(departmentList);
                            extraTaskAdapter = new MyTaskAdapter(CheckOnWorkQueryActivity.this, items);
                            lv_extra_task.setAdapter(extraTaskAdapter);
                        } else {
                            dialog.dismiss();
                        }
                    } else {
                        ToastUtils.shortErrorMsg(context,errcode);
                        dialog.dismiss();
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
        getData(content, String.valueOf(clickYear), String.valueOf(clickMonth), String.valueOf(clickDay), 0);
        getTaskList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Caches a record row's views and the text colors they had when inflated, so a recycled row
     * can be restored after being drawn red.
     */
    public static class ViewHolders {
        public TextView tv_day_status, tv_day_time, tv_day_name;
        public LinearLayout to_detail;
        public ColorStateList statusColors, timeColors, nameColors;
    }

    /**
     * Adapter for one day's attendance records; each row shows status, working hours and name and
     * opens the record's detail screen.
     */
    private class MyDayAdapter extends BaseAdapter {
        private Activity activity;
        private List<AttendanceDayRecord.MsgBean.AttendancesBean> items;

        public MyDayAdapter(Activity activity, List<AttendanceDayRecord.MsgBean.AttendancesBean> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so row ids cannot tell records apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolders holder;
            if (convertView == null) {
                holder = new ViewHolders();
                convertView = View.inflate(activity, R.layout.item_attendance_day, null);
                holder.tv_day_status = (TextView) convertView.findViewById(R.id.tv_day_status);
                holder.tv_day_time = (TextView) convertView.findViewById(R.id.tv_day_time);
                holder.tv_day_name = (TextView) convertView.findViewById(R.id.tv_day_name);
                holder.to_detail = (LinearLayout) convertView.findViewById(R.id.to_detail);
                holder.statusColors = holder.tv_day_status.getTextColors();
                holder.timeColors = holder.tv_day_time.getTextColors();
                holder.nameColors = holder.tv_day_name.getTextColors();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolders) convertView.getTag();
            }
            String status = String.valueOf(items.get(position).getStatus());
            // Status "1.0" paints the row red as abnormal. "0.0" shows normal in green with the
            // cached name and time colors, and any other status shows the no-results text in the
            // cached colors. Resetting the colors stops a reused red row from keeping its color.
            if (status.equals("1.0")) {
                holder.tv_day_status.setText(getString(R.string.abnormal));
                holder.tv_day_status.setTextColor(getResources().getColor(R.color.bg_red));
                holder.tv_day_name.setTextColor(getResources().getColor(R.color.bg_red));
                holder.tv_day_time.setTextColor(getResources().getColor(R.color.bg_red));
            } else if (status.equals("0.0")) {
                holder.tv_day_status.setText(getString(R.string.normal));
                holder.tv_day_status.setTextColor(getResources().getColor(R.color.bg_green));
                holder.tv_day_name.setTextColor(holder.nameColors);
                holder.tv_day_time.setTextColor(holder.timeColors);
            } else {
                holder.tv_day_status.setText(getString(R.string.no_results));
                holder.tv_day_status.setTextColor(holder.statusColors);
                holder.tv_day_name.setTextColor(holder.nameColors);
                holder.tv_day_time.setTextColor(holder.timeColors);
            }
            int work_time = items.get(position).getWorking_time();
            // Integer division by 3600 truncates: 30600 gives 8, not 8.5, before the hour label is
            // added.
            holder.tv_day_time.setText(work_time / 3600 + getString(R.string.hour));
            holder.tv_day_name.setText(items.get(position).getName());

            holder.to_detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CheckOnWorkQueryActivity.this, CheckOnWorkStatusActivity.class);
                    // The detail screen gets the record id as a string and the selected day;
                    // request code 10001 is used, and onActivityResult only passes the result on.
                    intent.putExtra("attendance_id", String.valueOf(items.get(position).getAttendance_id()));
                    intent.putExtra("clickDays", clickDays);
                    startActivityForResult(intent, 10001);
                }
            });

            return convertView;
        }
    }

    /**
     * Adapter for the department list; each row shows a department name, and the item id is the
     * department id.
     */
    public class MyTaskAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items;

        public MyTaskAdapter(Activity activity, ArrayList<DepartmentInfo.MsgEntity.DepartmentEntity> items) {
            this.activity = activity;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getDepartment_id();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(activity, R.layout.item_extra_task, null);
                holder.tv_task_name = (TextView) convertView.findViewById(R.id.tv_extra_task);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_task_name.setText(items.get(position).getDepartment_name());
            return convertView;
        }
    }

    /**
     * Holds the name view of a department row so a recycled row is not searched again.
     */
    public static class ViewHolder {
        public TextView tv_task_name;
    }
}
