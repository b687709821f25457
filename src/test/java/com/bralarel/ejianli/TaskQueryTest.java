/*
 * Drives the app's task-list screens under Robolectric and also checks the backend's list and
 * search queries directly over HTTP. Each test builds its data through the private helpers:
 * assigned() calls planWithANode() on first use, which registers two users, creates a project, a
 * plan and one node, and stores their ids in the instance fields that later calls read. Screen
 * tests log in, reach a screen through clicks, wait for rows with waitRow() and tap them with
 * tap(). Query tests go through get(), total() and list(), which require errcode 200 and unwrap
 * the msg object.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.jobqueue.JobQueueAboutActivity;
import com.bralarel.ejianli.ui.jobqueue.JobQueueTaskListActivity;
import com.bralarel.ejianli.ui.jobqueue.JobQueueUnExcuteDetailActivity;
import com.bralarel.ejianli.ui.jobqueue.SearchQueueTaskActivity;
import com.bralarel.ejianli.ui.jobqueue.SearchResultActivity;
import com.bralarel.ejianli.ui.schedule.ExecuteScheduleActivity;
import com.bralarel.ejianli.ui.schedule.MyExecuteFragment;
import com.bralarel.ejianli.ui.schedule.ScheduleMyTaskMainActivity;
import com.bralarel.ejianli.ui.schedule.SearchScheduleTaskActivity;
import com.bralarel.ejianli.ui.schedule.SearchScheduleTaskListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Task lists: related tasks of a plan and their search, the my-tasks hub; the lists' filters. */
@Config(qualifiers = "h1600dp")
public class TaskQueryTest extends AppTestBase {

    private static final String PW = "pw1234";
    /**
     * Filled by planWithANode(). plan is null in a fresh instance, and JUnit makes one instance
     * per test, so each test builds its own setup on its first assigned() call.
     */
    private String boss, worker, project, plan, node;

    @Before
    public void deviceCalendar() {
        // Before each test the empty calendar provider from TaskTest is put at the calendar
        // authority, so screens that query the device calendar get an empty cursor.
        Robolectric.setupContentProvider(TaskTest.NoCalendar.class, "com.android.calendar");
    }

    @Test
    public void relatedTasksOfAPlanAndTheirSearch() throws Exception {
        // Two tasks on the same node: the related-task list should show both, each under the node
        // name 基础.
        String task = assigned("浇筑垫层", 86400);
        assigned("绑扎钢筋", 86400);
        MainActivity main = login("13600000001", PW);
        // Starts from the view showing the plan name; the loop below climbs its ancestors until
        // one holds ll_all, whose long press opens the dialog with the related-task entry.
        View row = inHome(main, "主体结构");
        while (row.findViewById(R.id.ll_all) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_all).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_relevant_task).performClick();
        JobQueueAboutActivity about = next(main, JobQueueAboutActivity.class);
        waitRow(about, "绑扎钢筋");
        assertEquals("基础", ((TextView) waitRow(about, "浇筑垫层").findViewById(R.id.tv_node_name)).getText().toString());
        click(about, R.id.ll_search);
        SearchQueueTaskActivity search = next(about, SearchQueueTaskActivity.class);
        type(search, R.id.edt_name, "垫层");
        click(search, R.id.btn_search);
        SearchResultActivity result = next(search, SearchResultActivity.class);
        View hit = waitRow(result, "浇筑垫层");
        // The search for 垫层 matches only 浇筑垫层, so the adapter behind the hit row holds exactly one
        // item.
        assertEquals(1, ((RecyclerView) hit.getParent()).getAdapter().getItemCount());
        // The tap opens the not-yet-executed detail, whose intent carries the id that assigned()
        // returned.
        tap(hit);
        assertEquals(task, next(result, JobQueueUnExcuteDetailActivity.class).getIntent().getStringExtra("sm_task_id"));
    }

    @Test
    public void myTasksHubExecutesATaskAndSearches() throws Exception {
        // One task stays open and the other is handed in with status 3 before login, so only the
        // open one belongs on the to-execute page.
        String task = assigned("浇筑垫层", 86400);
        String done = assigned("绑扎钢筋", 86400);
        call(worker, "/SmExcuteTask", new JSONObject().put("sm_task_user_id", done).put("status", "3").put("result", "完成"));
        MainActivity main = login("13600000002", PW);
        inHome(main, R.id.rl_job_queue).performClick();
        JobQueueTaskListActivity todo = next(main, JobQueueTaskListActivity.class);
        // Clicking the title of the to-do list leads on to the my-tasks hub.
        click(todo, R.id.tv_title);
        ScheduleMyTaskMainActivity hub = next(todo, ScheduleMyTaskMainActivity.class);
        click(hub, R.id.btn_execute);
        ListView toExecute = null;
        // Looks for the MyExecuteFragment and, among its child pages, the one created with the
        // status argument 1; that page's list is the to-execute list.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof MyExecuteFragment)) continue;
            for (Fragment page : f.getChildFragmentManager().getFragments()) {
                if (page.getArguments().getInt("status") == 1) toExecute = (ListView) page.getView().findViewById(R.id.xlv_base);
            }
        }
        // Copied into an effectively final local so that the lambda below can read it.
        ListView list = toExecute;
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3); // header, the open task, footer
        // Position 1 is the open task, because position 0 is the header.
        list.performItemClick(null, 1, 0);
        ExecuteScheduleActivity exec = next(hub, ExecuteScheduleActivity.class);
        waitFor(() -> "浇筑垫层".equals(((TextView) exec.findViewById(R.id.tv_task_name)).getText().toString()));
        type(exec, R.id.et_result, "垫层已浇筑");
        click(exec, R.id.tv_execute);
        // Executing opens a popup menu whose 执行并完成任务 entry hands the task in; the store then holds
        // status 3 and the typed result.
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "执行并完成任务");
        waitFor(exec::isFinishing);
        assertEquals(3, backend.store.find("sm_tasks", "sm_task_id", task).get("status"));
        assertEquals("垫层已浇筑", backend.store.find("sm_tasks", "sm_task_id", task).get("result"));

        click(hub, R.id.iv_search);
        SearchScheduleTaskActivity search = next(hub, SearchScheduleTaskActivity.class);
        // Searching by the plan name 主体 should give a result list of two rows.
        type(search, R.id.edt_plan_name, "主体");
        click(search, R.id.rl_start_search);
        SearchScheduleTaskListActivity found = next(search, SearchScheduleTaskListActivity.class);
        ListView rows = (ListView) found.findViewById(R.id.lv_base_listview);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
    }

    /** Mine (assigned or executed by me) or all; the hub's status tabs; the project's members only; paging. */
    @Test
    public void listsFilterByWhoseAndStatus() throws Exception {
        // open stays assigned and handedIn is executed by worker, so the two tasks differ in
        // status for the status filters below.
        String open = assigned("浇筑垫层", 86400);
        String handedIn = assigned("绑扎钢筋", 86400);
        call(worker, "/SmExcuteTask", new JSONObject().put("sm_task_user_id", handedIn).put("status", "3").put("result", "完成"));
        // A third member, not admin, is written straight into the store; this user neither
        // assigned nor executes any task.
        String third = register("13600000003", "王五", PW);
        java.util.Map<String, Object> m = backend.store.insert("project_members", "id");
        m.put("project_group_id", project);
        m.put("user_id", third);
        m.put("admin", 0);
        String q = "/getSmFileTask?project_group_id=" + project;
        // type=2 counts all of the project's tasks (2 for third), while type=1 counts only the
        // caller's own (0 for third, 2 for boss, who assigned both).
        assertEquals(2, total(third, q + "&type=2"));
        assertEquals(0, total(third, q + "&type=1"));
        assertEquals(2, total(boss, q + "&type=1"));
        // The status filter depends on who asks: boss finds open under 8, handedIn under 2 and
        // nothing under 1, while worker has one task under 1, one under 3 and none under 2.
        assertEquals(open, list(boss, q + "&type=1&status=8").getJSONObject(0).getString("sm_task_id"));
        assertEquals(handedIn, list(boss, q + "&type=1&status=2").getJSONObject(0).getString("sm_task_id"));
        assertEquals(0, total(boss, q + "&type=1&status=1"));
        assertEquals(1, total(worker, q + "&type=1&status=1"));
        assertEquals(1, total(worker, q + "&type=1&status=3"));
        assertEquals(0, total(worker, q + "&type=1&status=2"));
        assertEquals(1, total(third, q + "&type=2&status=2"));
        // Filtering by the node id instead of the project returns both tasks on 基础.
        assertEquals(2, total(boss, "/getSmFileTask?type=1&sm_id=" + node));
        // Page 2 with page size 1: two records give totalPage 2, and this page holds open, so
        // handedIn is listed first.
        JSONObject page = get(boss, q + "&type=2&pageIndex=2&pageSize=1");
        assertEquals(open, page.getJSONArray("tasks").getJSONObject(0).getString("sm_task_id"));
        assertEquals(2, page.getInt("totalPage"));
        // The error cases call backendRequest directly because get() would fail on a non-200
        // errcode: a non-member asking for the project gets 4202, and the plan id 999 gets 4203.
        String outsider = register("13600000004", "赵六", PW);
        assertEquals("4202", backendRequest(outsider, "GET", q + "&type=2", null).getString("errcode"));
        assertEquals("4203", backendRequest(boss, "GET", "/getSmFileTask?type=2&file_id=999", null).getString("errcode"));
    }

    /** Search: task, node and plan name contain the text; assigned from start_time on, due by end_time. */
    @Test
    public void searchByNameAndDateRange() throws Exception {
        // Taken before the tasks are made, which fall due at now + 1 day and now + 5 days.
        long now = now();
        assigned("浇筑垫层", 86400);
        assigned("浇筑底板", 5 * 86400);
        String q = "/getSmFileTaskSearch?file_id=" + plan;
        // task_name matches by substring: 浇筑 hits both tasks, 底板 one and 钢筋 none.
        assertEquals(2, list(boss, q + "&task_name=" + encode("浇筑")).length());
        assertEquals(1, list(boss, q + "&task_name=" + encode("底板")).length());
        assertEquals(0, list(boss, q + "&task_name=" + encode("钢筋")).length());
        // Node and plan names also match by substring, here both at once; a plan name that no plan
        // contains returns nothing.
        assertEquals(2, list(boss, "/getSmFileTaskSearch?project_group_id=" + project + "&sm_name=" + encode("基础") + "&file_name=" + encode("主体")).length());
        assertEquals(0, list(boss, "/getSmFileTaskSearch?project_group_id=" + project + "&file_name=" + encode("别的计划")).length());
        // A window ending at now + 2 days holds only the task due at now + 1 day, and ending at
        // now + 6 days adds the one due at now + 5 days; a start one hour after now drops both,
        // since both were assigned before it.
        assertEquals(1, list(boss, q + "&start_time=" + (now - 60) + "&end_time=" + (now + 2 * 86400)).length());
        assertEquals(2, list(boss, q + "&start_time=" + (now - 60) + "&end_time=" + (now + 6 * 86400)).length());
        assertEquals(0, list(boss, q + "&start_time=" + (now + 3600)).length());
    }

    /** The older execute screen: status 2 keeps the task open; the assigner confirms it by sm_task_user_id. */
    @Test
    public void olderExecuteScreenRules() throws Exception {
        String task = assigned("浇筑垫层", 86400);
        // The same JSONObject is reused: put() changes status in place, so the later call sends
        // status 3 with the same result.
        JSONObject exec = new JSONObject().put("sm_task_user_id", task).put("result", "进行中");
        // Status 2 leaves the task at 2 and a confirm then gets 4207; once the task is handed in
        // with status 3, the same confirm succeeds and the task reaches status 4.
        assertEquals("200", call(worker, "/SmExcuteTask", exec.put("status", "2")).getString("errcode"));
        assertEquals(2, backend.store.find("sm_tasks", "sm_task_id", task).get("status"));
        // Keyed by sm_task_user_id, whereas the status-flow test in TaskTest sends sm_task_id.
        JSONObject affirm = new JSONObject().put("sm_task_user_id", task).put("type", "0");
        assertEquals("4207", call(boss, "/SmAffirmNodeTask", affirm).getString("errcode"));
        assertEquals("200", call(worker, "/SmExcuteTask", exec.put("status", "3")).getString("errcode"));
        assertEquals("200", call(boss, "/SmAffirmNodeTask", affirm).getString("errcode"));
        assertEquals(4, backend.store.find("sm_tasks", "sm_task_id", task).get("status"));
    }

    // ---- preconditions over HTTP

    /** 张三 (admin) and 李四 in 一号工地; plan 主体结构 with the node 基础. */
    private void planWithANode() throws Exception {
        // The ids returned here fill the fields that every other helper reads.
        boss = register("13600000001", "张三", PW);
        worker = register("13600000002", "李四", PW);
        project = createProject("一号工地", boss, worker);
        long now = now();
        // The plan spans nine days from now, and its id is read from the reply's msg object.
        plan = call(boss, "/addSmFile", new JSONObject().put("project_group_id", project).put("file_name", "主体结构")
                .put("notes", "主体施工").put("start_date", now).put("end_date", now + 9 * 86400)).getJSONObject("msg").getString("file_id");
        // The plan's root node is found in the store by file_id, and 基础 is added under it with a
        // two-day span.
        String root = (String) backend.store.find("sm_nodes", "file_id", plan).get("sm_id");
        node = call(boss, "/addSmFileNode", new JSONObject().put("type", "2").put("file_id", plan).put("sm_id", root).put("add_type", "1")
                .put("task_name", "基础").put("notes", "基础施工").put("start_date", "" + now).put("end_date", "" + (now + 2 * 86400)))
                .getJSONObject("msg").getString("sm_id");
    }

    /** A task on 基础 that 张三 assigned to 李四, due in the given seconds. */
    private String assigned(String name, long due) throws Exception {
        // Builds the setup on the first call only; later calls reuse its ids, so every task lands
        // on the same node.
        if (plan == null) planWithANode();
        // expect_end_time is sent as a string of seconds, now() plus due, with 86400 per day.
        return call(boss, "/addSmTaskOfNode", new JSONObject().put("project_group_id", project).put("file_id", plan).put("sm_id", node)
                .put("type", "1").put("task_name", name).put("notes", "").put("expect_end_time", "" + (now() + due))
                .put("leader", worker)).getJSONObject("msg").getString("sm_task_id");
    }

    private static String encode(String text) throws Exception {
        // Percent-encodes the Chinese search text as UTF-8 so it can go into the query string.
        return java.net.URLEncoder.encode(text, "UTF-8");
    }

    /**
     * Posts the body as JSON text and returns the parsed reply without checking errcode, so
     * callers assert it themselves.
     */
    private JSONObject call(String userId, String path, JSONObject body) throws Exception {
        return backendRequest(userId, "POST", path, body.toString());
    }

    private JSONObject get(String userId, String path) throws Exception {
        JSONObject r = backendRequest(userId, "GET", path, null);
        // Fails on any errcode but 200 and puts the whole reply in the failure message.
        assertEquals(r.toString(), "200", r.getString("errcode"));
        return r.getJSONObject("msg");
    }

    private int total(String userId, String path) throws Exception {
        return get(userId, path).getInt("totalRecorder");
    }

    private org.json.JSONArray list(String userId, String path) throws Exception {
        return get(userId, path).getJSONArray("tasks");
    }

    // ---- screens

    /** The recycler row showing this text, once loaded and laid out. */
    private View waitRow(Activity a, String text) throws Exception {
        // Waits until a view under the window shows the text, then climbs to the ancestor whose
        // parent is a RecyclerView, which is the row itself.
        final View root = a.getWindow().getDecorView();
        waitFor(() -> find(root, text) != null);
        View v = find(root, text);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** A finger tap on a recycler row (the lists read taps through their touch listener). */
    private static void tap(View row) {
        // The centre of the row in the list's coordinates, because the row's left and top are
        // measured from the list.
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, which makes a short tap; idling the main
        // looper then runs whatever the list posted, such as starting the next screen.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
