package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.project.MonthReportActivity;
import com.bralarel.ejianli.base.project.MonthWeekDayReportActivity;
import com.bralarel.ejianli.ui.ManagementActivity;
import com.bralarel.ejianli.view.MainViewPager;

import org.junit.Test;

import java.util.Calendar;
import java.util.Map;

/** Report job L1 (month/week/day reports by year, written and verified) and the rules of U5 progress tasks. */
public class ReportTest extends AppTestBase {

    private String admin, member, project;
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    private final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

    private void twoMembers() throws Exception {
        admin = register("13900000001", "张三", "pw1234");
        member = register("13900000002", "李四", "pw1234");
        project = createProject("一号工地", admin, member);
    }

    @Test
    public void memberWritesThisMonthsReport() throws Exception {
        twoMembers();
        MonthWeekDayReportActivity reports = openReports("13900000002");
        ListView months = list(reports, 0, R.id.lv_month);
        assertEquals(month, months.getAdapter().getCount());
        clickRow(months, month - 1);
        MonthReportActivity report = next(reports, MonthReportActivity.class);
        waitFor(() -> text(report, R.id.tv_report_status).equals("未填写"));
        type(report, R.id.et_report_content, "主体结构完成");
        click(report, R.id.tv_base_right1);
        waitFor(() -> "待审核".equals(text(report, R.id.tv_report_status)));
        Map<String, Object> row = backend.store.find("reports", "project_group_id", project);
        assertEquals("主体结构完成", row.get("content"));
        assertEquals("" + month, row.get("month"));
        assertEquals("0", row.get("is_verified"));
        assertEquals(View.GONE, report.findViewById(R.id.bt_report_verify).getVisibility());   // only the admin verifies
    }

    @Test
    public void adminVerifiesAndTheReportLocks() throws Exception {
        twoMembers();
        Map<String, Object> row = written("2", null, null);
        MonthWeekDayReportActivity reports = openReports("13900000001");
        ListView months = list(reports, 0, R.id.lv_month);
        View cell = months.getAdapter().getView(month - 1, null, months);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_status_month).getVisibility());
        clickRow(months, month - 1);
        MonthReportActivity report = next(reports, MonthReportActivity.class);
        waitFor(() -> "待审核".equals(text(report, R.id.tv_report_status)));
        assertEquals("已写内容", text(report, R.id.et_report_content));
        click(report, R.id.bt_report_verify);
        waitFor(() -> "已审核".equals(text(report, R.id.tv_report_status)));
        assertEquals("1", row.get("is_verified"));
        assertFalse(report.findViewById(R.id.et_report_content).isEnabled());
        assertEquals(View.GONE, report.findViewById(R.id.bt_report_verify).getVisibility());
    }

    @Test
    public void picksAnEarlierYearFromTheProjectsStart() throws Exception {
        twoMembers();
        Calendar start = Calendar.getInstance();
        start.set(year - 1, 5, 1);
        backend.store.find("projects", "project_group_id", project).put("start_time", start.getTimeInMillis() / 1000);
        MonthWeekDayReportActivity reports = openReports("13900000002");
        click(reports, R.id.tv_year);
        PopupWindow pw = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView years = (ListView) pw.getContentView();
        assertEquals(2, years.getAdapter().getCount());               // last year and this year
        clickRow(years, 0);
        assertEquals((year - 1) + "年", text(reports, R.id.tv_year));
        waitFor(() -> list(reports, 0, R.id.lv_month).getAdapter().getCount() == 12);
        ListView weeks = list(reports, 1, R.id.elv_week);
        waitFor(() -> weeks.getAdapter() != null && weeks.getAdapter().getCount() > 12);   // 12 months, each with its weeks
    }

    @Test
    public void verifyAndUpdateRules() throws Exception {
        twoMembers();
        Map<String, Object> row = written("3", null, "5");
        assertEquals("4202", call("PUT", "/verifyReport", "{\"report_id\":\"" + row.get("report_id") + "\"}", member));
        assertEquals("200", call("PUT", "/verifyReport", "{\"report_id\":\"" + row.get("report_id") + "\"}", admin));
        assertEquals("4207", call("PUT", "/updateReport", "{\"project_group_id\":\"" + project + "\",\"type\":\"3\",\"year\":\""
                + year + "\",\"month\":\"" + month + "\",\"day\":\"5\",\"content\":\"改\"}", member));
        assertEquals("4002", call("PUT", "/updateReport", "{\"project_group_id\":\"" + project + "\",\"type\":\"2\",\"year\":\""
                + year + "\",\"month\":\"" + month + "\",\"content\":\" \"}", member));
        String outsider = register("13900000003", "王五", "pw1234");
        assertEquals("4202", call("GET", "/reports?type=2&year=" + year + "&project_group_id=" + project, null, outsider));
    }

    @Test
    public void progressTasksArePagedPerProjectAndShowTheirPeople() throws Exception {
        twoMembers();
        for (int i = 1; i <= 21; i++) {
            Map<String, Object> t = backend.store.insert("schedules", "schedule_id");
            t.put("project_group_id", project);
            t.put("name", "任务" + i);
            t.put("users", java.util.Arrays.asList(member));
        }
        String q = "/phoneSchedules?project_or_group=1&pageSize=20&project_group_id=" + project + "&pageIndex=";
        assertEquals(20, body("GET", q + "1", member).getJSONObject("msg").getJSONArray("schedules").length());
        assertEquals(21, body("GET", q + "2", member).getJSONObject("msg").getInt("totalRecorder"));
        String id = (String) backend.store.find("schedules", "name", "任务1").get("schedule_id");
        assertEquals("李四", body("GET", "/scheduleResult/" + id, admin).getJSONObject("msg").getJSONObject("schedule")
                .getJSONArray("users").getJSONObject(0).getString("name"));
        assertEquals(2, body("GET", "/usersOfProjectGroup/" + project, admin).getJSONObject("msg").getJSONArray("units")
                .getJSONObject(0).getJSONArray("users").length());
        String outsider = register("13900000003", "王五", "pw1234");
        assertEquals("4202", body("GET", "/scheduleResult/" + id, outsider).getString("errcode"));
    }

    // --- helpers ---

    private MonthWeekDayReportActivity openReports(String phone) throws Exception {
        MainActivity main = login(phone, "pw1234");
        waitFor(() -> main.findViewById(R.id.rl_more) != null);
        main.findViewById(R.id.rl_more).performClick();
        ManagementActivity more = next(main, ManagementActivity.class);
        click(more, R.id.iv_monthly_report);
        MonthWeekDayReportActivity reports = next(more, MonthWeekDayReportActivity.class);
        waitFor(() -> list(reports, 0, R.id.lv_month).getAdapter().getCount() > 0);
        return reports;
    }

    /** A report as MonthReportActivity saves it, this year and month (of type 1 week, 2 month, 3 day). */
    private Map<String, Object> written(String type, String week, String day) {
        Map<String, Object> row = backend.store.insert("reports", "report_id");
        row.put("project_group_id", project);
        row.put("type", type);
        row.put("year", "" + year);
        row.put("month", "" + month);
        row.put("week", week);
        row.put("day", day);
        row.put("content", "已写内容");
        row.put("user_id", member);
        row.put("is_verified", "0");
        return row;
    }

    private static ListView list(MonthWeekDayReportActivity a, int tab, int id) {
        Fragment f = ((FragmentPagerAdapter) ((MainViewPager) a.findViewById(R.id.mvp_content_month)).getAdapter()).getItem(tab);
        return f.getView().findViewById(id);
    }

    private static void clickRow(ListView lv, int position) {
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The errcode of one call as the given user (token from a fresh login). */
    private String call(String method, String path, String json, String userId) throws Exception {
        return body(method, path, json, userId).getString("errcode");
    }

    private org.json.JSONObject body(String method, String path, String userId) throws Exception {
        return body(method, path, null, userId);
    }

    private org.json.JSONObject body(String method, String path, String json, String userId) throws Exception {
        return backendRequest(userId, method, path, json);
    }
}
