/*
 * Exercises schedule plans and their comparative analyses: viewing an analysis, assigning
 * follow-up tasks on an analysis or a plan, listing and executing those tasks, editing a plan,
 * deleting plans and reading the deletion history. planWithAnAnalysis first builds the users,
 * project, plan, nodes and one analysis over HTTP through api, and fills the id fields that the
 * helpers and assertions share. Screen tests then log in and walk the activities with AppTestBase
 * helpers. The other tests call the backend directly and check its responses, error codes and
 * backend.store records.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.details.ProjectPager;
import com.bralarel.ejianli.ui.schedule.AnalysisDetailActivity;
import com.bralarel.ejianli.ui.schedule.AssignComparativeAnalysisTaskActivity;
import com.bralarel.ejianli.ui.schedule.AssignSchedulePersonActivity;
import com.bralarel.ejianli.ui.schedule.AssignSchedulePlanTaskActivity;
import com.bralarel.ejianli.ui.schedule.ComparativeAnalysisActivity;
import com.bralarel.ejianli.ui.schedule.ComparativeAnalysisListActivity;
import com.bralarel.ejianli.ui.schedule.DeleteHistoryActivity;
import com.bralarel.ejianli.ui.schedule.ExecuteScheduleActivity;
import com.bralarel.ejianli.ui.schedule.NewAssignSchedulePersonActivity;
import com.bralarel.ejianli.ui.schedule.SchedulePlanTaskDetailActivity;
import com.bralarel.ejianli.ui.schedule.ScheduleTaskDetailActivity;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;

/** Comparative analyses of a plan and their follow-up tasks, the analysis task lists and plan history. */
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class AnalysisTest extends AppTestBase {

    private static final String PW = "pw1234";
    /**
     * These are the ids of the three users, the project, the plan and its analysis, set by
     * planWithAnAnalysis and read by the helpers below.
     */
    private String zhang, li, wang, project, plan, analysis;

    /**
     * Before each test the com.android.calendar authority is served by TaskTest.NoCalendar, so
     * calendar queries from the schedule screens reach that provider.
     */
    @Before
    public void deviceCalendar() {
        Robolectric.setupContentProvider(TaskTest.NoCalendar.class, "com.android.calendar");
    }

    @Test
    public void reviewAnAnalysisAndAssignAFollowUpTask() throws Exception {
        planWithAnAnalysis();
        MainActivity main = login("13600000001", PW);
        planRow(main).findViewById(R.id.tv_report).performClick();
        ComparativeAnalysisActivity list = next(main, ComparativeAnalysisActivity.class);
        ListView xlv = (ListView) list.findViewById(R.id.xlv_base);
        // The list loads asynchronously; the wait is for three entries, of which position 1 is the
        // analysis 一月对比.
        waitFor(() -> xlv.getAdapter() != null && xlv.getAdapter().getCount() == 3);
        assertEquals("一月对比", text(xlv.getAdapter().getView(1, null, xlv), R.id.tv_task_name));
        clickItem(list, R.id.xlv_base, 1);
        AnalysisDetailActivity detail = next(list, AnalysisDetailActivity.class);
        ListView nodes = (ListView) detail.findViewById(R.id.lv_schedule_task_detail);
        waitFor(() -> nodes.getAdapter() != null);
        // 基础 was planned to end at day(2)+86399 and ended at day(1), so it reads 提前1天; 主体,
        // untouched when the snapshot was taken, reads 未开始0天.
        assertEquals("提前1天", text(nodes.getAdapter().getView(1, null, nodes), R.id.tv_task_status));
        assertEquals("未开始0天", text(nodes.getAdapter().getView(2, null, nodes), R.id.tv_task_status));

        // The long-press listener is called directly for position 1, and the assign entry is taken
        // from the popup it opens.
        xlv.getOnItemLongClickListener().onItemLongClick(xlv, null, 1, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_task_assign).performClick();
        AssignComparativeAnalysisTaskActivity assign = next(list, AssignComparativeAnalysisTaskActivity.class);
        type(assign, R.id.et_task_name, "主体赶工");
        type(assign, R.id.et_notes, "增加班组");
        for (int field : new int[]{R.id.tv_start_date, R.id.tv_end_date}) {
            // Each date field opens a popup picker, and submitting it unchanged fills that field.
            click(assign, field);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_submit).performClick();
        }
        // Completing without a leader is refused on the screen with the 主责人不能为空 toast.
        click(assign, R.id.tv_complete);
        assertEquals("主责人不能为空", lastToast());
        click(assign, R.id.iv_choose_leader);
        AssignSchedulePersonActivity leader = next(assign, AssignSchedulePersonActivity.class);
        person(leader, "李四").performClick();
        // The leader picker returns after one tap, while the users picker needs tv_base_right1 to
        // confirm its choice.
        returnResult(assign, leader);
        click(assign, R.id.tv_users);
        AssignSchedulePersonActivity users = next(assign, AssignSchedulePersonActivity.class);
        person(users, "王五").performClick();
        click(users, R.id.tv_base_right1);
        returnResult(assign, users);
        assertEquals("王五", ((TextView) assign.findViewById(R.id.tv_users)).getText().toString());
        click(assign, R.id.tv_complete);
        waitFor(assign::isFinishing);
        // The saved task must point at the analysis, have 李四 as executor and 王五 as its only user,
        // and start in status 1.
        Map<String, Object> t = backend.store.find("sm_tasks", "task_name", "主体赶工");
        assertEquals(analysis, t.get("analyze_id"));
        assertEquals(li, t.get("executor_id"));
        assertEquals(Arrays.asList(wang), t.get("users"));
        assertEquals(1, t.get("status"));
    }

    @Test
    public void analysisTaskListsOpenTheTaskToExecute() throws Exception {
        planWithAnAnalysis();
        String task = analysisTask("主体赶工");
        MainActivity main = login("13600000002", PW);
        planRow(main).findViewById(R.id.tv_report).performClick();
        ComparativeAnalysisActivity list = next(main, ComparativeAnalysisActivity.class);
        ListView xlv = (ListView) list.findViewById(R.id.xlv_base);
        waitFor(() -> xlv.getAdapter() != null && xlv.getAdapter().getCount() == 3);
        // Each analysis row has its own iv_task_list button that opens the task lists; btn_execute
        // switches to the tab where this task is listed.
        xlv.getAdapter().getView(1, null, xlv).findViewById(R.id.iv_task_list).performClick();
        ComparativeAnalysisListActivity tasks = next(list, ComparativeAnalysisListActivity.class);
        click(tasks, R.id.btn_execute);
        View root = tasks.getWindow().getDecorView();
        waitFor(() -> find(root, "主体赶工") != null);
        View row = find(root, "主体赶工");
        while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        assertEquals("张三", text(row, R.id.tv_assigner_name));
        AdapterView<?> rows = (AdapterView<?>) row.getParent();
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        Intent open = shadowOf(tasks).getNextStartedActivity();
        assertEquals(ExecuteScheduleActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(task, open.getStringExtra("sm_task_id"));
        // The click must start ExecuteScheduleActivity with this task's id and status 1.
        assertEquals(1, open.getIntExtra("status", 0));
    }

    @Test
    public void assignATaskOnAPlanAndEditThePlan() throws Exception {
        planWithAnAnalysis();
        MainActivity main = login("13600000001", PW);
        // A long press on the plan row opens a dialog whose tv_task_assign entry starts the plan
        // task screen.
        planRow(main).findViewById(R.id.ll_all).performLongClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_task_assign).performClick();
        AssignSchedulePlanTaskActivity assign = next(main, AssignSchedulePlanTaskActivity.class);
        assertEquals("主体结构", text(assign.getWindow().getDecorView(), R.id.tv_plan_name));
        type(assign, R.id.et_task_name, "整体验收");
        View picker = assign.findViewById(R.id.tpv_expect_time);
        // The time picker is measured and laid out at 500 by 500, so the tap below, a down and an
        // up 50 ms apart at x 20, y 350, lands on laid-out content instead of a zero-sized view.
        picker.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 500, 500);
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 350, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 350, 0));
        click(assign, R.id.iv_choose_leader);
        NewAssignSchedulePersonActivity pick = next(assign, NewAssignSchedulePersonActivity.class);
        View root = pick.getWindow().getDecorView();
        waitFor(() -> find(root, "李四") != null);
        ListView people = (ListView) pick.findViewById(R.id.lv_base_listview);
        // Every row is built from the adapter, and the ll_child of the row named 李四 is clicked.
        for (int i = 0; i < people.getAdapter().getCount(); i++) {
            View row = people.getAdapter().getView(i, null, people);
            if ("李四".equals(text(row, R.id.tv_user_name))) row.findViewById(R.id.ll_child).performClick();
        }
        returnResult(assign, pick);
        click(assign, R.id.tv_complete);
        waitFor(assign::isFinishing);
        Map<String, Object> task = backend.store.find("sm_tasks", "task_name", "整体验收");
        // The plan task must be tied to the plan, its project and 李四 as executor.
        assertEquals(plan, task.get("file_id"));
        assertEquals(project, task.get("project_group_id"));
        assertEquals(li, task.get("executor_id"));

        // The start date is kept so the edit below can be shown to change only the name.
        Object start = backend.store.find("sm_files", "file_id", plan).get("start_date");
        planRow(main).findViewById(R.id.ll_all).performClick();
        ScheduleTaskDetailActivity tree = next(main, ScheduleTaskDetailActivity.class);
        // The title of the task tree opens the plan's detail; iv_base_right1 makes the name
        // editable and tv_update saves it.
        click(tree, R.id.tv_title);
        SchedulePlanTaskDetailActivity detail = next(tree, SchedulePlanTaskDetailActivity.class);
        waitFor(() -> "主体结构".equals(text(detail.getWindow().getDecorView(), R.id.et_task_name)));
        click(detail, R.id.iv_base_right1);
        type(detail, R.id.et_task_name, "主体结构修订");
        click(detail, R.id.tv_update);
        waitFor(detail::isFinishing);
        assertEquals("主体结构修订", backend.store.find("sm_files", "file_id", plan).get("file_name"));
        assertEquals(start, backend.store.find("sm_files", "file_id", plan).get("start_date"));
    }

    /** A snapshot keeps each node as it stood, its state against its planned end; later progress makes a new one differ. */
    @Test
    public void snapshotsCompareEachNodeAsItStood() throws Exception {
        planWithAnAnalysis();
        progress(node("主体"), 50, 0, false);
        // Progress on 主体 with is_comparison 0 leaves the stored snapshot as it was taken: node 2,
        // 主体, still has 0 percent and ahead_or_lag 0, and node 1, 基础, has 1.
        JSONArray then = api(zhang, "GET", "/getSmAnalyzeParticular/" + analysis, null).getJSONArray("nodes");
        assertEquals("0", then.getJSONObject(2).getString("percentage_work_complete"));
        assertEquals("0", then.getJSONObject(2).getString("ahead_or_lag"));
        assertEquals("1", then.getJSONObject(1).getString("ahead_or_lag"));
        progress(node("主体"), 60, 0, true);
        // A second update with is_comparison 1 adds a snapshot; the first entry of the list is
        // taken as that new one, where 主体 shows 60 and ahead_or_lag 2.
        JSONArray lists = api(zhang, "GET", "/getSmAnalyzeLists?file_id=" + plan, null).getJSONArray("analyzeLists");
        JSONArray now = api(zhang, "GET", "/getSmAnalyzeParticular/" + lists.getJSONObject(0).getString("sm_analyze_id"), null).getJSONArray("nodes");
        assertEquals("60", now.getJSONObject(2).getString("percentage_work_complete"));
        assertEquals("2", now.getJSONObject(2).getString("ahead_or_lag"));
        String outsider = register("13600000009", "赵六", PW);
        // A user outside the project is refused with 4202.
        assertEquals("4202", code(outsider, "GET", "/getSmAnalyzeParticular/" + analysis, null));
    }

    /** Each tab shows the tasks of its side and status; the task moves with its status; leaders and users are members. */
    @Test
    public void taskListsFollowSideAndStatus() throws Exception {
        planWithAnAnalysis();
        analysisTask("主体赶工");
        // tasks counts rows by user, type and status: before any work 张三 has the task only under
        // status 8 of type 1, 李四 under status 1 of type 1, and 王五 only under type 2.
        assertEquals(1, tasks(zhang, "1", 8));
        assertEquals(0, tasks(zhang, "1", 1));
        assertEquals(1, tasks(li, "1", 1));
        assertEquals(0, tasks(wang, "1", 1));
        assertEquals(1, tasks(wang, "2", 1));
        String id = (String) backend.store.find("sm_tasks", "task_name", "主体赶工").get("sm_task_id");
        // 李四 executes it by sending the task id as sm_task_user_id; the task then leaves his
        // status 1 list for status 3 and appears for 张三 under status 2.
        api(li, "POST", "/SmExcuteTask", new JSONObject().put("sm_task_user_id", id).put("result", "已加班组"));
        assertEquals(0, tasks(li, "1", 1));
        assertEquals(1, tasks(li, "1", 3));
        assertEquals(1, tasks(zhang, "1", 2));
        // Status 0, a leader outside the project and an end before the start are each answered
        // with 4001.
        assertEquals("4001", code(zhang, "GET", "/getSmAnalyzeTasks?type=1&status=0&analyze_id=" + analysis, null));
        String outsider = register("13600000009", "赵六", PW);
        assertEquals("4001", code(zhang, "POST", "/addSmFileAnalyzeTask", taskBody("外人任务", outsider, day(1), day(2))));
        assertEquals("4001", code(zhang, "POST", "/addSmFileAnalyzeTask", taskBody("倒序任务", li, day(2), day(1))));
    }

    /** A plan deleted from the home tab's list shows in the deleted plans, a long press on the plan tab. */
    @Test
    public void deleteAPlanAndFindItAmongTheDeletedPlans() throws Exception {
        planWithAnAnalysis();
        MainActivity main = login("13600000001", PW);
        planRow(main).findViewById(R.id.ll_all).performLongClick();
        // Deleting from the row's long-press dialog must report 删除成功.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_plan).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        // A long press on the plan tab opens the deleted plans; header views are skipped both when
        // waiting for the first row and when reading it.
        main.findViewById(R.id.tv_plan).performLongClick();
        DeleteHistoryActivity history = next(main, DeleteHistoryActivity.class);
        ListView list = (ListView) history.findViewById(R.id.xlv_delete_schedule_task);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("主体结构", text(row, R.id.tv_plan_name));
        assertEquals("张三", text(row, R.id.tv_delete_user_name));
    }

    /** A deleted plan is kept in its project's history with who deleted it; a plan with tasks is not deleted. */
    @Test
    public void deletedPlansAreKeptInTheHistory() throws Exception {
        planWithAnAnalysis();
        analysisTask("主体赶工");
        // This plan already has a follow-up task, so its deletion is refused with 4207 and it
        // stays out of the history.
        assertEquals("4207", code(zhang, "DELETE", "/deleteSmFile/" + plan, null));
        // A second plan, added by 李四 and deleted by 张三, must be the only history entry, name both
        // users and be gone from sm_files.
        String spare = api(li, "POST", "/addSmFile", new JSONObject().put("project_group_id", project).put("file_name", "临时计划")
                .put("notes", "").put("start_date", day(0)).put("end_date", day(3))).getString("file_id");
        api(zhang, "DELETE", "/deleteSmFile/" + spare, null);
        JSONArray history = api(wang, "GET", "/deleteSmFileHistory?project_group_id=" + project, null).getJSONArray("fileHistory");
        assertEquals(1, history.length());
        assertEquals("临时计划", history.getJSONObject(0).getString("file_name"));
        assertEquals("李四", history.getJSONObject(0).getString("up_user_name"));
        assertEquals("张三", history.getJSONObject(0).getString("delete_user_name"));
        assertNull(backend.store.find("sm_files", "file_id", spare));
        // The history is refused with 4202 to a user outside the project.
        String outsider = register("13600000009", "赵六", PW);
        assertEquals("4202", code(outsider, "GET", "/deleteSmFileHistory?project_group_id=" + project, null));
    }

    // ---- preconditions over HTTP, as another session of the app would make them

    /**
     * 张三 (admin), 李四 and 王五 in 一号工地; 张三's plan 主体结构 (today to today+9) with 基础 (0-2) finished on day 1
     * and 主体 (3-5) not begun, and the analysis 一月对比 taken then.
     */
    private void planWithAnAnalysis() throws Exception {
        zhang = register("13600000001", "张三", PW);
        li = register("13600000002", "李四", PW);
        wang = register("13600000003", "王五", PW);
        project = createProject("一号工地", zhang, li, wang);
        plan = api(zhang, "POST", "/addSmFile", new JSONObject().put("project_group_id", project).put("file_name", "主体结构")
                .put("notes", "主体施工计划").put("start_date", day(0)).put("end_date", day(9) + 86399)).getString("file_id");
        // Adding the plan also creates its root node, the first sm_nodes record with this file_id,
        // and both stages are added under it.
        String root = (String) backend.store.find("sm_nodes", "file_id", plan).get("sm_id");
        // i picks the stage: 0 gives 基础 from day(0) to day(2)+86399, and 1 gives 主体 from day(3) to
        // day(5)+86399.
        for (int i = 0; i < 2; i++) {
            api(zhang, "POST", "/addSmFileNode", new JSONObject().put("file_id", plan).put("sm_id", root).put("add_type", "1")
                    .put("task_name", i == 0 ? "基础" : "主体").put("notes", "施工").put("start_date", "" + day(3 * i))
                    .put("end_date", "" + (day(3 * i + 2) + 86399)));
        }
        // Finishing 基础 at day(1) with comparison on creates the analysis 一月对比, whose id is then
        // read back from sm_analyzes.
        progress(node("基础"), 100, day(1), true);
        analysis = (String) backend.store.find("sm_analyzes", "file_id", plan).get("analyze_id");
    }

    private void progress(String node, int percent, long end, boolean compare) throws Exception {
        // Each call updates one node; actual_start is always day(0), and actual_end is sent only
        // when end is above 0, so passing 0 leaves the node without an end.
        JSONObject n = new JSONObject().put("sm_id", node).put("percentage_work_complete", percent).put("actual_start", "" + day(0));
        if (end > 0) n.put("actual_end", "" + end);
        // is_comparison 1 also takes a snapshot named 一月对比 with the 月度对比 note, while 0 only
        // records the progress, as snapshotsCompareEachNodeAsItStood checks.
        api(zhang, "POST", "/updateSmFileNodePer", new JSONObject().put("file_id", plan).put("is_comparison", compare ? 1 : 0)
                .put("analyze_name", "一月对比").put("notes", "月度对比").put("nodes", new JSONArray().put(n)));
    }

    /** 张三's follow-up task on 一月对比 for 李四, with 王五 helping. */
    private String analysisTask(String name) throws Exception {
        // The task is expected to run from day(1) to day(2), is led by 李四, and its new sm_task_id
        // is returned.
        return api(zhang, "POST", "/addSmFileAnalyzeTask", taskBody(name, li, day(1), day(2))).getString("sm_task_id");
    }

    /**
     * users carries numeric ids, so wang is parsed to an int, while the times are sent as strings.
     */
    private JSONObject taskBody(String name, String leader, long start, long end) throws Exception {
        return new JSONObject().put("project_group_id", project).put("sm_analyze_id", analysis).put("file_id", plan).put("task_name", name)
                .put("notes", "增加班组").put("expect_start_time", "" + start).put("expect_end_time", "" + end).put("leader", leader)
                .put("users", new JSONArray().put(Integer.parseInt(wang)));
    }

    private int tasks(String userId, String type, int status) throws Exception {
        // The result is the size of the tasks array returned for this analysis, type and status.
        return api(userId, "GET", "/getSmAnalyzeTasks?analyze_id=" + analysis + "&type=" + type + "&status=" + status, null)
                .getJSONArray("tasks").length();
    }

    private String node(String name) {
        // Returns the sm_id of the first node record with that task_name.
        return (String) backend.store.find("sm_nodes", "task_name", name).get("sm_id");
    }

    // ---- screens

    /** The home tab's row of the plan 主体结构, scrolled into view. */
    private View planRow(MainActivity main) throws Exception {
        ProjectPager home = null;
        // The home tab is the ProjectPager among the activity's fragments; if there are several,
        // the last one found is used.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectPager) home = (ProjectPager) f;
        }
        final View root = home.getView();
        final RecyclerView list = ((SuperRecyclerView) root.findViewById(R.id.super_recycler_view)).getRecyclerView();
        // Each try scrolls to the last item and runs the main looper so newly bound rows exist,
        // until a view with the text 主体结构 appears.
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            return find(root, "主体结构") != null;
        });
        View v = find(root, "主体结构");
        while (v.findViewById(R.id.tv_report) == null) v = (View) v.getParent();
        return v;
    }

    /** The row of the person picker showing this name. */
    private View person(AssignSchedulePersonActivity pick, String name) throws Exception {
        ExpandableListView elv = (ExpandableListView) pick.findViewById(R.id.elv_base_expandable_listview);
        waitFor(() -> elv.getExpandableListAdapter() != null);
        // Only group 0 is searched, and a missing name ends in AssertionError rather than a null
        // row.
        for (int i = 0; i < elv.getExpandableListAdapter().getChildrenCount(0); i++) {
            View row = elv.getExpandableListAdapter().getChildView(0, i, false, null, elv);
            if (name.equals(text(row, R.id.tv_user_name))) return row.findViewById(R.id.ll_child);
        }
        throw new AssertionError("no " + name);
    }
}
