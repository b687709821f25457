/*
 * Shows task statistics for the current project, either as a pie chart of task shares for one
 * month or as a grouped column chart comparing several months. onCreate binds the views, makes the
 * activity the click listener and sets the defaults. The user picks a mode (type), a scope (range)
 * and one or two months through a popup picker, which fills start_date and end_date. The OK button
 * checks those fields, then sends a GET request. A successful reply is parsed from its "msg" field
 * into CircleData or RectangleData, and the matching chart container is shown while the other is
 * hidden.
 */
package com.bralarel.ejianli.ui.zhgl;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.utils.ToastUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.utils.UtilLog;
import com.bralarel.ejianli.view.TimePickerView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计模式
 */
public class StatisticalModeActivity extends BaseActivity {

    /**
     * Root layout; the month picker popup is anchored to it in showTimePicker.
     */
    private LinearLayout ll_all;

    private LinearLayout ll_back;
    private TextView tv_project_name;

    private TextView tv_task;
    private TextView tv_comparative;

    private LinearLayout ll_type_me;
    private TextView tv_me;
    private LinearLayout ll_type_all;
    private TextView tv_all;

    private TextView tv_start_time;
    private TextView tv_to;
    private TextView tv_end_time;
    private Button btn_ok;

    private LinearLayout ll_circle;
    private PieChartView chart;// 饼图
    /**
     * Last parsed replies, read by setRectangleData and setCircleData; each successful request
     * with data replaces the matching one.
     */
    private RectangleData rectangleData;
    private CircleData circleData;

    private LinearLayout ll_rectangle;
    private ColumnChartView column_chart_view;// 柱状图
    /**
     * X-axis labels, cleared and rebuilt for each comparison reply so that label i lines up with
     * column i.
     */
    private List<AxisValue> mRectAxisXValues = new ArrayList<>();
    
    /**
     * "1" selects the pie request, which needs only start_date; "2" selects the comparison
     * request, which needs both dates.
     */
    private String type;
    /**
     * Sent as the "range" query parameter; set to "1" by tv_me and "2" by tv_all.
     */
    private String range;
    /**
     * Null until a month is submitted in the picker; in comparison mode both are parsed with
     * Long.parseLong to check their order.
     */
    private String start_date;
    private String end_date;

    private PieChartData data;
    private ColumnChartData columndata;
    /**
     * Holds the picker's pending value; it is copied into start_date or end_date only when the
     * picker is submitted.
     */
    private String currentSelectTime;

    /**
     * Its name is shown in the header, and its project_group_id goes into every request.
     */
    private ProjectGroupResut.Project currentProject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindView, and bindView must run before setListener and
        // initData, because both of those use the bound views.
        setContentView(R.layout.activity_statistical_mode);
        bindView();
        setListener();
        initData();
    }

    /**
     * Sets the same state that tapping tv_task and tv_me would set, and keeps both chart
     * containers hidden until a reply arrives.
     */
    private void initData() {
        type = "1";
        tv_task.setSelected(true);
        tv_comparative.setSelected(false);

        range = "1";
        setType(tv_me);
        tv_to.setVisibility(View.INVISIBLE);
        tv_end_time.setVisibility(View.INVISIBLE);

        ll_circle.setVisibility(View.GONE);
        ll_rectangle.setVisibility(View.GONE);

        // Dereferenced without a null check, so a current project must already exist when this
        // screen opens.
        currentProject = Util.getCurrentProject(this);
        tv_project_name.setText("" + currentProject.name);
    }

    private void bindView() {
        ll_all = findViewById(R.id.ll_all);

        ll_back = findViewById(R.id.ll_back);
        tv_project_name = findViewById(R.id.tv_project_name);

        tv_task = findViewById(R.id.tv_task);
        tv_comparative = findViewById(R.id.tv_comparative);

        ll_type_me = findViewById(R.id.ll_type_me);
        tv_me = findViewById(R.id.tv_me);
        ll_type_all = findViewById(R.id.ll_type_all);
        tv_all = findViewById(R.id.tv_all);

        tv_start_time = findViewById(R.id.tv_start_time);
        tv_to = findViewById(R.id.tv_to);
        tv_end_time = findViewById(R.id.tv_end_time);
        btn_ok = findViewById(R.id.btn_ok);

        ll_circle = findViewById(R.id.ll_circle);
        chart = findViewById(R.id.chart);

        ll_rectangle = findViewById(R.id.ll_rectangle);
        column_chart_view = findViewById(R.id.column_chart_view);
    }

    private void setListener() {
        // Every listener is this activity, so all taps are routed to onClick.
        ll_back.setOnClickListener(this);
        tv_task.setOnClickListener(this);
        tv_comparative.setOnClickListener(this);
        tv_me.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The argument 1 or 2 tells showTimePicker which date field its submit button fills.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_start_time:
                showTimePicker(1);
                break;
            case R.id.tv_end_time:
                showTimePicker(2);
                break;
            // Task-share mode hides the end-month controls because that request sends only
            // start_date; any earlier end_date stays set but is ignored.
            case R.id.tv_task:
                type = "1";
                tv_task.setSelected(true);
                tv_comparative.setSelected(false);
                tv_to.setVisibility(View.INVISIBLE);
                tv_end_time.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_comparative:
                type = "2";
                tv_task.setSelected(false);
                tv_comparative.setSelected(true);
                tv_to.setVisibility(View.VISIBLE);
                tv_end_time.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_me:
                range = "1";
                setType(tv_me);
                break;
            case R.id.tv_all:
                range = "2";
                setType(tv_all);
                break;
            // Validation runs in order, and the first failed check shows a toast and returns
            // before any request is sent.
            case R.id.btn_ok:// 确定
                if ("1".equals(type)) {
                    if (TextUtils.isEmpty(start_date)) {
                        ToastUtils.shortgmsg(this, getString(R.string.start_name_not_empty));
                        return;
                    }
                    getCircleData();
                } else {
                    if (TextUtils.isEmpty(start_date)) {
                        ToastUtils.shortgmsg(this, getString(R.string.start_name_not_empty));
                        return;
                    }
                    if (TextUtils.isEmpty(end_date)) {
                        ToastUtils.shortgmsg(this, getString(R.string.end_time_not_empty));
                        return;
                    }
                    // The comparison is numeric, so an end month equal to the start month is
                    // rejected as well as an earlier one.
                    if (Long.parseLong(end_date) <= Long.parseLong(start_date)) {
                        ToastUtils.shortgmsg(this, getString(R.string.end_time_not_small_start_time));
                        return;
                    }
                    getRectangleData();
                }
                break;
        }
    }

    /**
     * Builds a year-month query value from TimeTools.getTimeArr, using part 0 as the year and part
     * 1 as the month. The month is zero-padded when its parsed value is below 10, so year part
     * 2018 with month part 3 gives "201803". Months from 10 to 12 pass through unchanged.
     */
    private String formatTimeYm(String time) {
        String[] allTime = TimeTools.getTimeArr(time);
        String month = allTime[1];
        if (Util.parseInt(month) < 10) {
            month = "0" + Util.parseInt(month);
        }
        return allTime[0] + month;
    }

    /**
     * 任务量对比
     */
    private void getRectangleData() {
        // Creates a new HttpUtils for each request; setting the cache expiry to 0 keeps a repeated
        // query from being answered out of the GET cache.
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        http.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("project_group_id", currentProject.project_group_id);
        params.addQueryStringParameter("range", range);
        params.addQueryStringParameter("start_time", formatTimeYm(start_date));
        params.addQueryStringParameter("end_time", formatTimeYm(end_date));
        Log.e("TAG", "A" + formatTimeYm(start_date) + "B" + formatTimeYm(end_date));
        // The progress dialog is dismissed in both onFailure and onSuccess, so it never outlives
        // the request.
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getSmStatisticsTaskCom, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog is dismissed before parsing, so it still closes if reading the JSON
                // throws.
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    // The reply carries a string errcode, and 200 means success; any other code
                    // goes to ToastUtils.shortErrorMsg. The "msg" field holds the payload as a
                    // string, which JsonUtils.ToGson turns into RectangleData.
                    String errCode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    if (Integer.parseInt(errCode) == 200) {
                        rectangleData = JsonUtils.ToGson(msg, RectangleData.class);
                        // A missing or empty month list only shows a no-data toast, so any chart
                        // already on screen stays as it was.
                        if (rectangleData.compareList != null && rectangleData.compareList.size() > 0) {
                            setRectangleData();
                        } else {
                            ToastUtils.shortgmsg(context, getString(R.string.no_data));
                        }
                    } else {
                        ToastUtils.shortErrorMsg(context, errCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化柱状图
     */
    private void setRectangleData() {
        // The labels must be built first, because generateDefaultData attaches mRectAxisXValues to
        // the X axis.
        getAxisXLables();
        generateDefaultData();
    }

    private void getAxisXLables() {
        mRectAxisXValues.clear();
        for (int i = 0; i < rectangleData.compareList.size(); i++) {
            // Entry i gets x position i and takes its month string as the label, matching column i
            // built in generateDefaultData.
            mRectAxisXValues.add(new AxisValue(i).setLabel(rectangleData.compareList.get(i).month));
        }
    }

    /**
     * Each month becomes one column with three subcolumns in a fixed order: finish in green,
     * unexcute in light grey and unconfirm in dark grey. The j loop and its branches simply append
     * those three in that order. The count strings are parsed with Float.parseFloat.
     */
    private void generateDefaultData() {
        int numSubcolumns = 3;
        List<Column> columns = new ArrayList<>();
        for (int i = 0; i < rectangleData.compareList.size(); i++) {
            List<SubcolumnValue> values = new ArrayList<>();
            for (int j = 0; j < numSubcolumns; j++) {
                if (j == 0) {
                    values.add(new SubcolumnValue(Float.parseFloat(rectangleData.compareList.get(i).finish), Color.parseColor("#24c894")));
                } else if (j == 1){
                    values.add(new SubcolumnValue(Float.parseFloat(rectangleData.compareList.get(i).unexcute), Color.parseColor("#bababa")));
                } else if (j == 2){
                    values.add(new SubcolumnValue(Float.parseFloat(rectangleData.compareList.get(i).unconfirm), Color.parseColor("#656666")));
                }
            }
            Column column = new Column(values);
            column.setHasLabels(true);// 是否直接显示数据
            column.setHasLabelsOnlyForSelected(false);
            columns.add(column);
        }

        columndata = new ColumnChartData(columns);// 生成图表的最终数据

        Axis axisX = new Axis().setValues(mRectAxisXValues);// 底部的标签值显示
        Axis axisY = new Axis().setHasLines(true);// Y轴显示网格线
        columndata.setAxisXBottom(axisX);
        columndata.setAxisYLeft(axisY);
        columndata.setFillRatio(0.4f);// 设置每组柱子的宽度
        column_chart_view.setColumnChartData(columndata);


        // The Y range is set to 0 through 110 whatever the data is. The maximum viewport spans all
        // months, while the current viewport shows at most six, and zoom is off. For example, 12
        // months give a maximum width of 12 with 0 to 6 visible.
        Viewport v = new Viewport(column_chart_view.getMaximumViewport());
        v.bottom = 0;
        v.top = 110;
        v.right = rectangleData.compareList.size();
        column_chart_view.setMaximumViewport(v);
        v.right = 6;
        column_chart_view.setCurrentViewport(v);
        column_chart_view.setZoomEnabled(false);

        // Only one chart container is visible at a time; here the column chart replaces the pie.
        ll_rectangle.setVisibility(View.VISIBLE);
        ll_circle.setVisibility(View.GONE);
    }

    /**
     * Gson target for the task-share payload. Each percentage string is parsed as a float for the
     * slice size and also shown with "%" as its label.
     */
    class CircleData implements Serializable {
        public StatisticBean statistics;
        public class StatisticBean implements Serializable {
            public String per_finish;
            public String per_unexcute;
            public String per_unconfirm;
        }
    }

    /**
     * Gson target for the comparison payload: one CompareBean per month, with counts as strings
     * and the month string used as the axis label.
     */
    class RectangleData implements Serializable {
        public List<CompareBean> compareList;
        public class CompareBean implements Serializable {
            public String finish;
            public String unexcute;
            public String unconfirm;
            public String month;
        }
    }

    /**
     * 任务占比
     */
    private void getCircleData() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        http.configCurrentHttpCacheExpiry(0);
        params.addQueryStringParameter("project_group_id", currentProject.project_group_id);
        params.addQueryStringParameter("range", range);
        // The "time" parameter joins parts 0 and 1 of TimeTools.getTimeArr(start_date) directly,
        // without the padding that formatTimeYm applies.
        String[] timeArr = TimeTools.getTimeArr(start_date);
        params.addQueryStringParameter("time", timeArr[0] + timeArr[1]);
        final Dialog dialog = Util.createProgressDialog(context, "Loading...");
        dialog.show();
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getSmStatisticsTaskPer, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
                dialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    String errCode = jsonObject.getString("errcode");
                    String msg = jsonObject.getString("msg");
                    UtilLog.e("tag", responseInfo.result);
                    if (Integer.parseInt(errCode) == 200) {
                        circleData = JsonUtils.ToGson(msg, CircleData.class);
                        // Both the parsed object and its statistics are checked, because a reply
                        // without statistics would otherwise fail in setCircleData.
                        if (circleData != null && circleData.statistics != null) {
                            setCircleData();
                        } else {
                            ToastUtils.shortgmsg(context, getString(R.string.no_data));
                        }
                    } else {
                        ToastUtils.shortErrorMsg(context, errCode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化饼图
     */
    private void setCircleData() {
        // Slices are added in the order unconfirm, finish, unexcute, and each status keeps the
        // colour it has in the column chart. Labels add "%" to the raw string, so "25.5" becomes
        // "25.5%".
        List<SliceValue> values = new ArrayList<SliceValue>();
        SliceValue sliceValue1 = new SliceValue();
        sliceValue1.setValue(Float.parseFloat(circleData.statistics.per_unconfirm));
        sliceValue1.setColor(Color.parseColor("#656666"));
        sliceValue1.setLabel(circleData.statistics.per_unconfirm + "%");
        values.add(sliceValue1);

        SliceValue sliceValue2 = new SliceValue();
        sliceValue2.setValue(Float.parseFloat(circleData.statistics.per_finish));
        sliceValue2.setColor(Color.parseColor("#24c894"));
        sliceValue2.setLabel(circleData.statistics.per_finish + "%");
        values.add(sliceValue2);

        SliceValue sliceValue3 = new SliceValue();
        sliceValue3.setValue(Float.parseFloat(circleData.statistics.per_unexcute));
        sliceValue3.setColor(Color.parseColor("#bababa"));
        sliceValue3.setLabel(circleData.statistics.per_unexcute + "%");
        values.add(sliceValue3);

        data = new PieChartData(values); // 生成数据
        data.setHasLabels(true); // 显示数据
        // With labels always shown, outside the slices, and selection turned off, tapping the
        // chart changes nothing.
        data.setHasLabelsOnlyForSelected(false); // 不用点击显示占的百分比
        data.setHasLabelsOutside(true);
        data.setHasCenterCircle(false); // 是否是环形显示
        chart.setChartRotationEnabled(false);// 设置饼图是否可以按手势旋转

        chart.setPieChartData(data); // 给饼图设置数据
        chart.setValueSelectionEnabled(false);
        // The pie fills 0.7 of the view, which leaves room for the outside labels.
        chart.setCircleFillRatio((float) 0.7);

        // Shows the pie container and hides the column chart, mirroring the end of
        // generateDefaultData.
        ll_circle.setVisibility(View.VISIBLE);
        ll_rectangle.setVisibility(View.GONE);
    }

    /**
     * Works as a two-option radio group. Both tv_all and tv_me are reset to the plain text colour
     * with no drawable, then the chosen view gets the selection icon on its right with 8 px
     * padding and the title colour.
     */
    private void setType(TextView textView) {
        tv_all.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_all.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tv_me.setTextColor(getResources().getColor(R.color.bm_text_color));
        tv_me.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.inform_condition_select), null);
        textView.setCompoundDrawablePadding(8);
        textView.setTextColor(getResources().getColor(R.color.base_title_bg));
    }

    /**
     * 显示时间选择
     */
    private void showTimePicker(final int timeType) {
        // A new popup and picker are built on every call, so no picker state carries over from an
        // earlier opening.
        final PopupWindow pw_timepicker = new PopupWindow(context);
        pw_timepicker.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw_timepicker.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View view = View.inflate(context, R.layout.pw_show_time_picker, null);

        final TimePickerView tpv_base = (TimePickerView) view.findViewById(R.id.tpv_base);
        tpv_base.setPickerType(4);

        TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        TextView tv_submit = (TextView) view.findViewById(R.id.tv_submit);
        TextView tv_clear = (TextView) view.findViewById(R.id.tv_clear);
        // Seeds the pending value from the picker's initial time, so submitting without scrolling
        // takes the displayed month.
        currentSelectTime = TimeTools.createTime(tpv_base.getTime());

        tpv_base.setOnTimeChangeListener(new TimePickerView.OnTimeChangeListener() {
            @Override
            public void getTime(String time) {
                currentSelectTime = TimeTools.createTime(time);
            }
        });

        // timeType 1 writes start_date and 2 writes end_date, and the matching label is formatted
        // with TimeTools.parseTimeYm.
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (timeType == 1) {
                    start_date = currentSelectTime;
                    tv_start_time.setText(TimeTools.parseTimeYm(context, currentSelectTime));
                } else if (timeType == 2) {
                    end_date = currentSelectTime;
                    tv_end_time.setText(TimeTools.parseTimeYm(context, currentSelectTime));
                }
                pw_timepicker.dismiss();
            }
        });


        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pw_timepicker.dismiss();
            }
        });

        // The screen is dimmed while the popup is open, and the dismiss listener below restores
        // full alpha whether the popup closes by submit, cancel or an outside touch.
        Util.setScreenAlpha(this, 0.7f);

        pw_timepicker.setContentView(view);
        // A background drawable together with focusable and outside-touchable lets a tap outside
        // the popup dismiss it.
        pw_timepicker.setBackgroundDrawable(new BitmapDrawable());
        pw_timepicker.setFocusable(true);
        pw_timepicker.setOutsideTouchable(true);
        pw_timepicker.setAnimationStyle(R.style.PopupwindowBottomAnimation);
        pw_timepicker.showAtLocation(ll_all, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, -20, 0);
        // The dismiss listener is registered after showAtLocation but still runs when the popup is
        // later dismissed.
        pw_timepicker.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Util.setScreenAlpha(StatisticalModeActivity.this, 1);
            }
        });
    }
}
