/*
 * Loads one report for a project and period, lets the user write and save it, and lets a project
 * admin verify it. onCreate reads every parameter from the intent, substituting empty lists for
 * missing weeks or reports. getReport then shows the period and fetches the report, and showState
 * sets the editing and verify controls from is_verified and isHistory. The last and next arrows
 * change week or day and fetch again. Saving and verifying PUT a JSON body and then fetch again,
 * so the displayed state always comes from the server. For day reports, each showTime sets the
 * childPosition result.
 */
package com.bralarel.ejianli.base.project;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.MonthReportDetialInfo;
import com.bralarel.ejianli.bean.MonthWeekDayListInfo;
import com.bralarel.ejianli.bean.ProjectGroupResut;
import com.bralarel.ejianli.ui.BaseActivity;
import com.bralarel.ejianli.utils.ConstantUtils;
import com.bralarel.ejianli.utils.JsonUtils;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一份月报、周报或日报（extra type 为 NumConstant 的 MONTH、WEEK、DAY）：查看、填写保存，管理员审核。
 * 历史工程（isHistory）和已审核的报告只读。周报可在 weeks 里前后翻，日报可在 reports（当月各天）里前后翻，
 * 翻到的那天在 reports 中的位置以 childPosition 带回 DayFragment。
 */
public class MonthReportActivity extends BaseActivity {

    private TextView tv_report_last;
    private TextView tv_report_time;
    private TextView tv_report_next;
    private TextView tv_report_status;
    private EditText et_report_content;
    private Button bt_report_verify;

    private String project_group_id;
    private String type;
    private String year;
    private String month;
    private String week;
    private String day;
    /**
     * "1" means verified and "0" means awaiting review; any other value, including the "-1" set
     * when no report exists, means not written. The intent value applies only until the first
     * fetch replaces it.
     */
    private String is_verified;
    private boolean isHistory;
    private List<String> weeks;
    /**
     * Day entries of the month in order. dayIndex finds the current day here, and move steps
     * through it.
     */
    private List<MonthWeekDayListInfo.ReportList> reports;
    /**
     * Null until a fetch finds a report. Saving sends it only when it is known, and the verify
     * button needs it.
     */
    private String report_id;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.activity_month_report);
        Intent intent = getIntent();
        project_group_id = intent.getStringExtra("project_group_id");
        type = intent.getStringExtra("type");
        year = intent.getStringExtra("year");
        month = intent.getStringExtra("month");
        week = intent.getStringExtra("week");
        day = intent.getStringExtra("day");
        is_verified = intent.getStringExtra("is_verified");
        isHistory = intent.getBooleanExtra("isHistory", false);
        weeks = intent.getStringArrayListExtra("weeks");
        Bundle bundle = intent.getExtras();
        // The list arrives as a Serializable extra, hence the unchecked cast. A missing extras
        // bundle is treated as no list.
        reports = bundle == null ? null : (List<MonthWeekDayListInfo.ReportList>) bundle.getSerializable("reports");
        // Missing lists become empty, so move, dayIndex and showTime can call size and indexOf
        // without null checks.
        if (weeks == null) {
            weeks = new ArrayList<String>();
        }
        if (reports == null) {
            reports = new ArrayList<MonthWeekDayListInfo.ReportList>();
        }
        bindViews();
        bindListeners();
        // type is compared as a string against the NumConstant values. Any type other than MONTH
        // or WEEK gets the day title.
        if (("" + NumConstant.MONTH).equals(type)) {
            setBaseTitle(getString(R.string.month_report));
        } else if (("" + NumConstant.WEEK).equals(type)) {
            setBaseTitle(getString(R.string.week_report));
        } else {
            setBaseTitle(getString(R.string.day_report));
        }
        getReport();
    }

    private void bindViews() {
        tv_report_last = (TextView) findViewById(R.id.tv_report_last);
        tv_report_time = (TextView) findViewById(R.id.tv_report_time);
        tv_report_next = (TextView) findViewById(R.id.tv_report_next);
        tv_report_status = (TextView) findViewById(R.id.tv_report_status);
        et_report_content = (EditText) findViewById(R.id.et_report_content);
        bt_report_verify = (Button) findViewById(R.id.bt_report_verify);
    }

    private void bindListeners() {
        tv_report_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(-1);
            }
        });
        tv_report_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                move(1);
            }
        });
        bt_report_verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyReport();
            }
        });
    }

    private boolean isWeek() {
        return ("" + NumConstant.WEEK).equals(type);
    }

    private boolean isDay() {
        return ("" + NumConstant.DAY).equals(type);
    }

    /** 当前这一天在 reports 中的位置，找不到为 -1 */
    private int dayIndex() {
        // Linear scan by string equality. Entries with a null day are skipped, and the first match
        // wins.
        for (int i = 0; i < reports.size(); i++) {
            if (reports.get(i).day != null && reports.get(i).day.equals(day)) {
                return i;
            }
        }
        return -1;
    }

    /** 周报在 weeks 里、日报在 reports 里前后翻一格 */
    private void move(int step) {
        if (isWeek()) {
            // If the current week is not in the list, indexOf gives -1. Next then lands on index
            // 0, the first week, while last gives -2 and does nothing.
            int i = weeks.indexOf(week) + step;
            if (i >= 0 && i < weeks.size()) {
                week = weeks.get(i);
                getReport();
            }
        } else if (isDay()) {
            int i = dayIndex() + step;
            // At either end of the list nothing happens; stepping does not wrap around.
            if (i >= 0 && i < reports.size()) {
                day = reports.get(i).day;
                getReport();
            }
        }
    }

    private void showTime() {
        if (isWeek()) {
            tv_report_time.setText(String.format(getString(R.string.report_week_time), year, week));
        } else if (isDay()) {
            tv_report_time.setText(year + getString(R.string.year) + month + getString(R.string.month)
                    + day + getString(R.string.day));
            // The result is reset each time a day is shown, so the caller receives the index of
            // the last day viewed, as a string. It is "-1" if that day is not in reports.
            int index = dayIndex();
            Intent data = new Intent();
            data.putExtra("childPosition", "" + index);
            setResult(RESULT_OK, data);
        } else {
            tv_report_time.setText(year + getString(R.string.year) + month + getString(R.string.month));
        }
        // Arrows appear only when there is more than one entry to step through, so month reports
        // never show them. INVISIBLE keeps their space in the header.
        boolean canMove = (isWeek() && weeks.size() > 1) || (isDay() && reports.size() > 1);
        tv_report_last.setVisibility(canMove ? View.VISIBLE : View.INVISIBLE);
        tv_report_next.setVisibility(canMove ? View.VISIBLE : View.INVISIBLE);
    }

    /** 按审核状态显示：已审核或历史只读；待审核时管理员可以审核 */
    private void showState() {
        if ("1".equals(is_verified)) {
            tv_report_status.setText(getString(R.string.report_verified));
        } else if ("0".equals(is_verified)) {
            tv_report_status.setText(getString(R.string.report_unverified));
        } else {
            tv_report_status.setText(getString(R.string.report_not_written));
        }
        // Editing and the save text are off for history projects and verified reports. Setting the
        // right text to "" hides the save label.
        boolean editable = !isHistory && !"1".equals(is_verified);
        et_report_content.setEnabled(editable);
        setRight1Text(editable ? getString(R.string.save) : "");
        ProjectGroupResut.Project project = Util.getCurrentProject(context);
        boolean isAdmin = project != null && project.admin == 1;
        // The verify button needs all four conditions: not history, the current project's admin
        // flag equal to 1, awaiting review, and a known report_id.
        bt_report_verify.setVisibility(!isHistory && isAdmin && "0".equals(is_verified) && report_id != null
                ? View.VISIBLE : View.GONE);
    }

    /** 工程、类型、年份，再按类型带上月、周或日 */
    private Map<String, Object> timeParams() {
        // A week report sends year and week. A month report sends year and month. A day report
        // sends year, month and day.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("project_group_id", project_group_id);
        map.put("type", type);
        map.put("year", year);
        if (isWeek()) {
            map.put("week", week);
        } else {
            map.put("month", month);
        }
        if (isDay()) {
            map.put("day", day);
        }
        return map;
    }

    /**
     * GET getReport?project_group_id=&type=&year=&month=|week=|day= ，msg 为 {"report":{...}}，还没写时 report 为空
     */
    private void getReport() {
        // showTime runs first, so the label, the arrows and the day result update before the
        // response arrives.
        showTime();
        loadStart();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        // Each value goes through String.valueOf, so a null value is sent as the text "null".
        for (Map.Entry<String, Object> entry : timeParams().entrySet()) {
            params.addQueryStringParameter(entry.getKey(), String.valueOf(entry.getValue()));
        }
        HttpUtils http = new HttpUtils();
        // A cache expiry of zero makes every fetch reach the server, so a report that was just
        // saved is not served from the xUtils cache.
        http.configCurrentHttpCacheExpiry(0L);
        http.send(HttpRequest.HttpMethod.GET, ConstantUtils.getReport, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException e, String s) {
                loadNonet();
                ToastUtils.shortgmsg(context, getString(R.string.net_error));
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The page is marked loaded before parsing; a non-200 code or a parse error
                // switches it back to the no-network state.
                loadSuccess();
                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    String errcode = json.getString("errcode");
                    String msg = json.getString("msg");
                    if ("200".equals(errcode)) {
                        // The msg text is parsed again by JsonUtils into MonthReportDetialInfo,
                        // and only its report is used.
                        MonthReportDetialInfo.Report report = JsonUtils.ToGson(msg, MonthReportDetialInfo.class).report;
                        if (report != null) {
                            report_id = report.report_id;
                            is_verified = report.is_verified;
                            et_report_content.setText(report.content);
                        } else {
                            // With no report the id is cleared, the state becomes not written, and
                            // the text box is emptied so the previous period's content does not
                            // remain.
                            report_id = null;
                            is_verified = "-1";
                            et_report_content.setText("");
                        }
                        showState();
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
        getReport();
    }

    @Override
    public void onRight1Click() {
        super.onRight1Click();
        // Same read-only rule as showState: saving does nothing for history projects or verified
        // reports.
        if (isHistory || "1".equals(is_verified)) {
            return;
        }
        Map<String, Object> body = timeParams();
        // Without report_id the body carries only the period fields and the content. Once the
        // server has a report, the next fetch fills report_id and later saves include it.
        if (report_id != null) {
            body.put("report_id", report_id);
        }
        // The content is trimmed, so text made only of whitespace is saved as an empty string.
        body.put("content", et_report_content.getText().toString().trim());
        send(ConstantUtils.updateReport, body, R.string.save_success);
    }

    private void verifyReport() {
        Map<String, Object> body = new HashMap<String, Object>();
        // Only report_id is sent. The button that leads here is shown only when report_id is not
        // null.
        body.put("report_id", report_id);
        send(ConstantUtils.verifyReport, body, R.string.report_verify_success);
    }

    /**
     * PUT updateReport {project_group_id,type,year,month|week|day,[report_id],content}（保存后待审核），
     * PUT verifyReport {report_id}（审核通过）；成功后重新读取这份报告
     */
    private void send(String url, Map<String, Object> body, final int successMsg) {
        // The progress dialog stays up until the request succeeds or fails, and it is dismissed in
        // both callbacks.
        final Dialog dialog = Util.createProgressDialog(context, "...");
        dialog.show();
        RequestParams params = new RequestParams();
        Util.putRequestParamsHeader(context, params);
        try {
            params.setBodyEntity(new StringEntity(new Gson().toJson(body), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new HttpUtils().send(HttpRequest.HttpMethod.PUT, url, params, new RequestCallBack<String>() {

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
                        ToastUtils.shortgmsg(context, getString(successMsg));
                        // Fetching again after success refreshes is_verified and report_id from
                        // the server, which updates the read-only state and the verify button.
                        getReport();
                    } else {
                        ToastUtils.shortErrorMsg(context, errcode);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.shortgmsg(context, getString(R.string.net_error));
                }
            }
        });
    }
}
