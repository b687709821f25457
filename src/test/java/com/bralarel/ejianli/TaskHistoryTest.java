/*
 * Exercises delay alerts, the statistics charts and the history of completed tasks, both through
 * screens and through direct backend requests. Preconditions are built over HTTP. planWithANode
 * registers a boss and a worker, creates the project, a plan and one node, and stores their ids in
 * the fields. task() calls it lazily on first use, then assigns a task and moves it through
 * execution and confirmation or rejection. stats appends the project id to any path that lacks it,
 * and per and history read their results through it. Before each test a calendar provider is
 * registered.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.ManagementActivity;
import com.bralarel.ejianli.ui.triggeredalerts.TriggeredAlertsActivity;
import com.bralarel.ejianli.ui.zhgl.HistoricalDataActivity;
import com.bralarel.ejianli.ui.zhgl.HistoricalDataDetailActivity;
import com.bralarel.ejianli.ui.zhgl.HistoricalDataSearchActivity;
import com.bralarel.ejianli.ui.zhgl.StatisticalModeActivity;
import com.bralarel.ejianli.view.TimePickerView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.YearMonth;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** Task jobs: delay alerts, statistics charts and completed-task history. */
public class TaskHistoryTest extends AppTestBase {

    private static final String PW = "pw1234";
    /**
     * Filled by planWithANode; plan stays null until the first call, which is how task() knows to
     * build the project.
     */
    private String boss, worker, project, plan, node;

    @org.junit.Before
    public void deviceCalendar() {
        // Registers TaskTest.NoCalendar for the com.android.calendar authority before each test,
        // so the screens that query it reach this provider.
        org.robolectric.Robolectric.setupContentProvider(TaskTest.NoCalendar.class, "com.android.calendar");
    }

    @Test
    public void delayAlertsAndNotifyAPerson() throws Exception {
        planWithALateNode();
        MainActivity main = login("13600000001", PW);
        // The count shows "1" because the single node ended three days ago and is the only late
        // one.
        waitFor(() -> main.findViewById(R.id.rl_alert) != null && "1".equals(text(main, R.id.tv_number_alerts)));
        click(main, R.id.rl_alert);
        TriggeredAlertsActivity alerts = next(main, TriggeredAlertsActivity.class);
        ListView list = (ListView) alerts.findViewById(R.id.xlv_base);
        // More than 2 entries means at least one alert besides the list's header and footer, so
        // position 1 is a data row.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("(1.1)基础", ((TextView) row.findViewById(R.id.tv_node_name)).getText().toString());
        // The node ended 3 × 86400 s before now, so it is 3 days late.
        assertEquals(" 已延期3天", ((TextView) row.findViewById(R.id.tv_delayed)).getText().toString());
        list.performItemClick(row, 1, 0);
        // Tapping an alert starts a screen with the node's sm_id.
        assertEquals(node, shadowOf(alerts).getNextStartedActivity().getStringExtra("sm_id"));

        row.findViewById(R.id.tv_send).performClick();
        // Entry 0 of the send dialog shares the node with a person; entry 1 below starts a mail
        // instead.
        pickInDialog(0);
        shareWith(alerts, "李四", null);
        List<EMMessage> sent = EMChatManager.getInstance().getConversation(worker).getAllMessages();
        // The card is read from the last message of the worker's conversation, where the share was
        // sent.
        JSONObject card = sent.get(sent.size() - 1).getJSONObjectAttribute("car_rtf");
        // A node card has car_type "0", carries the node's sm_id and is titled with the node's
        // name.
        assertEquals("0", card.getString("car_type"));
        assertEquals(node, card.getString("car_id"));
        assertEquals("基础", card.getString("car_title"));

        row.findViewById(R.id.tv_send).performClick();
        pickInDialog(1);
        Intent mail = shadowOf(alerts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
    }

    @Test
    public void statisticsCharts() throws Exception {
        // Statuses 4, 3, 1, 1 give one confirmed, one executed and two assigned tasks: shares of
        // 25%, 25% and 50%.
        task("浇筑垫层", 4);
        task("绑扎钢筋", 3);
        task("支模", 1);
        task("养护", 1);
        StatisticalModeActivity stats = open("13600000001", R.id.iv_tongji, StatisticalModeActivity.class);
        // Submitting before a start month is picked shows the not-empty toast and draws no chart.
        click(stats, R.id.btn_ok);
        assertEquals(stats.getString(R.string.start_name_not_empty), lastToast());
        pickMonth(stats, R.id.tv_start_time, 0);
        click(stats, R.id.btn_ok);
        waitFor(() -> stats.findViewById(R.id.ll_circle).getVisibility() == View.VISIBLE);
        StringBuilder labels = new StringBuilder();
        for (SliceValue v : ((PieChartView) stats.findViewById(R.id.chart)).getPieChartData().getValues()) {
            labels.append(new String(v.getLabelAsChars())).append(' ');
        }
        assertEquals("25% 25% 50% ", labels.toString()); // to confirm, finished, to execute

        click(stats, R.id.tv_comparative);
        // Picks last month as start and this month as end, giving two columns.
        pickMonth(stats, R.id.tv_start_time, -1);
        pickMonth(stats, R.id.tv_end_time, 0);
        click(stats, R.id.btn_ok);
        waitFor(() -> stats.findViewById(R.id.ll_rectangle).getVisibility() == View.VISIBLE);
        ColumnChartView columns = (ColumnChartView) stats.findViewById(R.id.column_chart_view);
        assertEquals(2, columns.getColumnChartData().getColumns().size());
        // This month's column holds 1 finished, 2 unexecuted and 1 unconfirmed task, so its second
        // value is the 2 assigned tasks.
        assertEquals(2f, columns.getColumnChartData().getColumns().get(1).getValues().get(1).getValue(), 0);
        // The x-axis label has YearMonth's yyyy-MM form.
        assertEquals(YearMonth.now().toString(), new String(columns.getColumnChartData().getAxisXBottom().getValues().get(1).getLabelAsChars()));
    }

    @Test
    public void historyOfCompletedTasksAndItsSearch() throws Exception {
        // Two confirmed tasks and one executed; only the confirmed ones reach the history.
        task("浇筑垫层", 4);
        String onDrawing = task("绑扎钢筋", 4);
        task("养护", 3);
        Map<String, Object> drawing = backend.store.insert("design_files", "design_document_id"); // as DocumentApi keeps an upload
        drawing.putAll(Map.of("project_group_id", project, "name", "一号楼.pdf", "mime", "http://www.server.example:8050/service/files/1.pdf", "mime_type", 4));
        // Links the second task to the drawing, so its row shows the file name instead of the plan
        // name.
        backend.store.find("sm_tasks", "sm_task_id", onDrawing).put("design_document_id", drawing.get("design_document_id"));
        HistoricalDataActivity history = open("13600000001", R.id.rl_historical_data, HistoricalDataActivity.class);
        ListView list = (ListView) history.findViewById(R.id.xlv_base);
        // Two rows between header and footer give 4 entries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4); // header, two rows, footer
        assertEquals("主体结构", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.tv_cad_content)).getText().toString());
        click(history, R.id.iv_base_right1);
        HistoricalDataSearchActivity search = next(history, HistoricalDataSearchActivity.class);
        click(search, R.id.btn_search);
        // Searching with nothing filled in shows the cannot-be-empty toast.
        assertEquals(search.getString(R.string.cannot_be_empty), lastToast());
        type(search, R.id.et_file_name, "一号楼");
        pickYear(search, YearMonth.now().getYear() - 2000);        // from a day in 2000: milliseconds of 12 digits
        click(search, R.id.btn_search);
        // Hands the search screen's result back to the history screen, which reloads with the
        // filter.
        returnResult(history, search);
        // The name filter leaves one row, so the list holds 3 entries with header and footer.
        waitFor(() -> list.getAdapter().getCount() == 3);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("绑扎钢筋", ((TextView) row.findViewById(R.id.tv_task_name)).getText().toString());
        assertEquals("一号楼.pdf", ((TextView) row.findViewById(R.id.tv_cad_content)).getText().toString());
        list.performItemClick(row, 1, 0);
        HistoricalDataDetailActivity detail = next(history, HistoricalDataDetailActivity.class);
        waitFor(() -> "完成".equals(text(detail, R.id.tv_result)));
        assertEquals("CAD:一号楼.pdf", text(detail, R.id.tv_cad_name));
        // A confirmed task opened from history has no adopt button.
        assertEquals(View.GONE, detail.findViewById(R.id.bt_adopt).getVisibility());
        click(detail, R.id.ll_cad);
        Intent pdf = shadowOf(detail).getNextStartedActivity();
        assertEquals(com.artifex.mupdf.BasePdfMarkActivity.class.getName(), pdf.getComponent().getClassName());
        // The default passed is true, so false proves the screen set isCanMark to false.
        assertEquals(false, pdf.getBooleanExtra("isCanMark", true));
    }

    /** Shares per state for the caller's tasks or all, counts per month, and the refused parameters. */
    @Test
    public void statisticsComputation() throws Exception {
        // The worker gets statuses 4, 3, 1 and 5, and a third member gets one assigned task, 5
        // tasks in all.
        String done = task("浇筑垫层", 4);
        task("绑扎钢筋", 3);
        task("支模", 1);
        task("养护", 5);
        String third = register("13600000003", "王五", PW);
        backend.store.insert("project_members", "id").putAll(Map.of("project_group_id", project, "user_id", third, "admin", 0));
        backendRequest(boss, "POST", "/addSmTaskOfNode", assign("放线", third).toString());
        // The month is sent as yyyyMM, the form with the hyphen removed.
        String month = YearMonth.now().toString().replace("-", "");
        // Over the worker's 4 tasks: 1 confirmed (25), 1 executed (25), and the assigned and the
        // rejected one (50). A rejection counts as unexecuted.
        assertEquals("{\"per_finish\":\"25\",\"per_unexcute\":\"50\",\"per_unconfirm\":\"25\"}", per(worker, "1", month).toString());
        // Over all 5 tasks: 1/5 = 20 finished, 1/5 = 20 unconfirmed, 3/5 = 60 unexecuted.
        assertEquals("{\"per_finish\":\"20\",\"per_unexcute\":\"60\",\"per_unconfirm\":\"20\"}", per(worker, "2", month).toString());
        // The third member's single task is assigned, so all of it is unexecuted.
        assertEquals("{\"per_finish\":\"0\",\"per_unexcute\":\"100\",\"per_unconfirm\":\"0\"}", per(third, "1", month).toString());
        // A month without tasks yields a null statistics object rather than zeros.
        assertTrue(stats(worker, "/getSmStatisticsTaskPer?range=1&time=200001").getJSONObject("msg").isNull("statistics"));

        YearMonth last = YearMonth.now().minusMonths(1);
        // Moves the confirmed task's creation to the 15th of last month, in epoch seconds, so the
        // comparison splits it off.
        backend.store.find("sm_tasks", "sm_task_id", done).put("creat_time",
                String.valueOf(last.atDay(15).atStartOfDay(ZoneId.systemDefault()).toEpochSecond()));
        JSONArray com = stats(worker, "/getSmStatisticsTaskCom?range=1&start_time=" + last.toString().replace("-", "")
                + "&end_time=" + month).getJSONObject("msg").getJSONArray("compareList");
        // Last month keeps only the moved task, which is finished.
        assertEquals("{\"month\":\"" + last + "\",\"finish\":\"1\",\"unexcute\":\"0\",\"unconfirm\":\"0\"}", com.get(0).toString());
        // This month keeps the executed task and the assigned and rejected ones for the worker.
        assertEquals("{\"month\":\"" + YearMonth.now() + "\",\"finish\":\"0\",\"unexcute\":\"2\",\"unconfirm\":\"1\"}", com.get(1).toString());
        // A range with no tasks gives an empty list, not an error.
        assertEquals(0, stats(worker, "/getSmStatisticsTaskCom?range=1&start_time=200001&end_time=200012")
                .getJSONObject("msg").getJSONArray("compareList").length());

        // An end month before the start, a time with a hyphen, a missing time and range 3 are each
        // refused with an error code.
        assertEquals("4001", stats(worker, "/getSmStatisticsTaskCom?range=1&start_time=" + month + "&end_time=200001").getString("errcode"));
        assertEquals("4001", stats(worker, "/getSmStatisticsTaskPer?range=1&time=2026-1").getString("errcode"));
        assertEquals("4002", stats(worker, "/getSmStatisticsTaskPer?range=1").getString("errcode"));
        assertEquals("4001", stats(worker, "/getSmStatisticsTaskPer?range=3&time=" + month).getString("errcode"));
        String outsider = register("13600000009", "赵六", PW);
        // A non-member of the project is refused.
        assertEquals("4202", stats(outsider, "/getSmStatisticsTaskPer?range=2&time=" + month).getString("errcode"));
    }

    /** Only confirmed tasks; filters by task, node and plan name and by the confirmation day; paging; late nodes only. */
    @Test
    public void historyFiltersAndDelayRules() throws Exception {
        String old = task("浇筑垫层", 4);
        task("绑扎钢筋", 4);
        task("养护", 3);
        // Times are epoch seconds, so ten days are 10 × 86400.
        long tenDaysAgo = now() - 10 * 86400;
        backend.store.find("sm_tasks", "sm_task_id", old).put("finish_time", String.valueOf(tenDaysAgo));
        // The executed task is left out; the one finished ten days ago comes after the one
        // finished now.
        assertEquals("[绑扎钢筋, 浇筑垫层]", history().toString());
        // task_name matches part of the name, so 垫层 finds 浇筑垫层.
        assertEquals("[浇筑垫层]", history("task_name", "垫层").toString());
        // Node and plan names also match by part, and both filters can be combined.
        assertEquals("[绑扎钢筋, 浇筑垫层]", history("node_name", "基础", "file_name", "主体").toString());
        assertEquals("[]", history("file_name", "别的计划").toString());
        // A start one day back excludes the task finished ten days ago.
        assertEquals("[绑扎钢筋]", history("start_time", "" + (now() - 86400)).toString());
        // A range that starts and ends an hour before the finish time still returns that task, so
        // the bounds are not compared to the exact second.
        assertEquals("[浇筑垫层]", history("start_time", "" + (tenDaysAgo - 3600), "end_time", "" + (tenDaysAgo - 3600)).toString());
        // With a page size of 1, page 2 holds the second task, and totalRecorder still counts
        // both.
        JSONObject page2 = stats(boss, "/getSmHistoryTaskLists?pageIndex=2&pageSize=1&project_group_id=" + project).getJSONObject("msg");
        assertEquals(2, page2.getInt("totalRecorder"));
        assertEquals("浇筑垫层", page2.getJSONArray("taskLists").getJSONObject(0).getString("task_name"));
        assertEquals("4202", stats(register("13600000009", "赵六", PW), "/getSmHistoryTaskLists?project_group_id=" + project).getString("errcode"));

        // the node 基础 ends in two days: no alert; once past its end, late until it is done
        JSONObject delays = stats(boss, "/getSmDelayNodeLists?project_group_id=" + project).getJSONObject("msg");
        assertEquals(0, delays.getInt("totalRecorder"));
        Map<String, Object> n = backend.store.find("sm_nodes", "sm_id", node);
        n.put("end_date", String.valueOf(now() - 2 * 86400));
        delays = stats(boss, "/getSmDelayNodeLists?project_group_id=" + project).getJSONObject("msg");
        // The end moved to two days ago gives a delay of 2.
        assertEquals(2, delays.getJSONArray("nodes").getJSONObject(0).getInt("delayed_day"));
        // Full completion together with an actual end removes the node from the list.
        n.put("percentage_work_complete", "100");
        n.put("actual_end", String.valueOf(now()));
        assertEquals(0, stats(boss, "/getSmDelayNodeLists?project_group_id=" + project).getJSONObject("msg").getInt("totalRecorder"));
    }

    // ---- preconditions over HTTP, as another session of the app would make them

    /** 张三 (admin) and 李四 in 一号工地; plan 主体结构 with the node 基础, ending in two days. */
    private void planWithANode(long nodeStart, long nodeEnd) throws Exception {
        boss = register("13600000001", "张三", PW);
        worker = register("13600000002", "李四", PW);
        project = createProject("一号工地", boss, worker);
        long now = now();
        // The plan spans 20 days on each side of now; its file_id comes back under msg.
        plan = backendRequest(boss, "POST", "/addSmFile", new JSONObject().put("project_group_id", project).put("file_name", "主体结构")
                .put("start_date", now - 20 * 86400).put("end_date", now + 20 * 86400).toString()).getJSONObject("msg").getString("file_id");
        // Adding a plan creates a root node, found by file_id, under which the new node is added.
        String root = (String) backend.store.find("sm_nodes", "file_id", plan).get("sm_id");
        node = backendRequest(boss, "POST", "/addSmFileNode", new JSONObject().put("file_id", plan).put("sm_id", root).put("add_type", "1")
                .put("task_name", "基础").put("notes", "基础施工").put("start_date", "" + nodeStart).put("end_date", "" + nodeEnd).toString())
                .getJSONObject("msg").getString("sm_id");
    }

    /** The node 基础 ended three days ago. */
    private void planWithALateNode() throws Exception {
        // Ends three days ago, which the alert rows show as three days late.
        planWithANode(now() - 6 * 86400, now() - 3 * 86400);
    }

    /** A task 张三 assigned to 李四 on 基础, brought to status 1 (assigned), 3 (executed), 4 (confirmed) or 5 (rejected). */
    private String task(String name, int status) throws Exception {
        // Builds the plan only once; the node then runs from now to two days ahead, so it is not
        // late.
        if (plan == null) planWithANode(now(), now() + 2 * 86400);
        String id = backendRequest(boss, "POST", "/addSmTaskOfNode", assign(name, worker).toString()).getJSONObject("msg").getString("sm_task_id");
        // Status 1 stops after assignment, and status 3 stops after the worker's execution.
        if (status == 1) return id;
        backendRequest(worker, "POST", "/SmExcuteTask", new JSONObject().put("sm_task_user_id", id).put("result", "完成").toString());
        if (status == 3) return id;
        // Type "0" confirms for status 4. Any other status, such as 5, is sent as a rejection with
        // a reason.
        backendRequest(boss, "POST", "/SmAffirmNodeTask", new JSONObject().put("sm_task_id", id).put("type", status == 4 ? "0" : "1")
                .put("reject_reason", "重做").toString());
        return id;
    }

    private JSONObject assign(String name, String to) throws Exception {
        // The task is due one day from now and is led by the given user.
        return new JSONObject().put("project_group_id", project).put("file_id", plan).put("sm_id", node).put("type", "1")
                .put("task_name", name).put("expect_end_time", "" + (now() + 86400)).put("leader", to);
    }

    private JSONObject stats(String userId, String path) throws Exception {
        // The path must already carry a query, as the project id is joined with &. Paths that name
        // the project are left as they are.
        return backendRequest(userId, "GET", path + (path.contains("project_group_id") ? "" : "&project_group_id=" + project), null);
    }

    private JSONObject per(String userId, String range, String month) throws Exception {
        return stats(userId, "/getSmStatisticsTaskPer?range=" + range + "&time=" + month).getJSONObject("msg").getJSONObject("statistics");
    }

    private List<String> history(String... filters) throws Exception {
        String q = "";
        // Filters come in name/value pairs; each value is URL-encoded, so Chinese text and digits
        // both pass.
        for (int i = 0; i < filters.length; i += 2) q += "&" + filters[i] + "=" + java.net.URLEncoder.encode(filters[i + 1], "UTF-8");
        JSONArray rows = stats(boss, "/getSmHistoryTaskLists?project_group_id=" + project + q).getJSONObject("msg").getJSONArray("taskLists");
        List<String> names = new java.util.ArrayList<String>();
        for (int i = 0; i < rows.length(); i++) names.add(rows.getJSONObject(i).getString("task_name"));
        return names;
    }

    // ---- screens

    /** Logs in, opens the management screen from the project tab's "more" tile and taps one of its tiles. */
    private <T extends android.app.Activity> T open(String phone, int tile, Class<T> type) throws Exception {
        MainActivity main = login(phone, PW);
        // Waits until the logged-in session has saved this project's id and the more tile exists,
        // so the tile opens this project's screens.
        waitFor(() -> project.equals(com.bralarel.ejianli.utils.SpUtils.getInstance(main).get("project_group_id", null))
                && main.findViewById(R.id.rl_more) != null);
        click(main, R.id.rl_more);
        ManagementActivity more = next(main, ManagementActivity.class);
        click(more, tile);
        return next(more, type);
    }

    /** Drags the year column of the search's start time `years` rows back and submits. */
    private static void pickYear(HistoricalDataSearchActivity a, int years) {
        click(a, R.id.tv_start_time);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View picker = popup.findViewById(R.id.tpv_base);
        // The picker gets a fixed 500 × 500 size so that the touch coordinates fall inside it.
        picker.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 500, 500);
        long t = SystemClock.uptimeMillis();
        // Drags the left (year) column down by years × 100 px from y 250; for example, years 3
        // moves the finger to y 550.
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 250, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 250 + years * 100, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 250 + years * 100, 0));
        popup.findViewById(R.id.tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks this month (0) or the one before (-1, a tap on the row above in the month column) and submits. */
    private static void pickMonth(StatisticalModeActivity a, int field, int months) {
        click(a, field);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TimePickerView picker = (TimePickerView) popup.findViewById(R.id.tpv_base);
        picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 600, 500);
        if (months != 0) {
            long t = SystemClock.uptimeMillis();
            // For months -1 the tap lands at y 150, one row above the middle of the right (month)
            // column at x 450.
            float y = 250 + months * 100;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 450, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 450, y, 0));
        }
        popup.findViewById(R.id.tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an entry of the select dialog shown last. */
    private static void pickInDialog(int position) {
        // The select dialog's list is the first child of its content view; the click passes a null
        // view with the entry's position.
        android.view.ViewGroup content = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ListView) content.getChildAt(0)).performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
