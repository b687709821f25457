/*
 * Drives the task workflow through the app's screens under Robolectric and checks the results in
 * the backend's store. It covers assigning a task on a plan node, the executor's to-do list,
 * executing with a written result and attached media, the assigner's confirm or reject, and the
 * calendar entry the home screen writes. Setup goes over HTTP: assigned() runs planWithANode() on
 * first use, which fills the boss, worker, project, plan and node fields, and executed() builds on
 * assigned(). NoCalendar is installed at the calendar authority before every test, and
 * DeviceCalendar replaces it in the calendar test to record what the app writes.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.BaseEditActivity;
import com.bralarel.ejianli.ui.BasePicMarkActivity;
import com.bralarel.ejianli.ui.BaseVideoRecordActivity;
import com.bralarel.ejianli.ui.jobqueue.JobQueueTaskListActivity;
import com.bralarel.ejianli.ui.jobqueue.JobQueueUnConfirmedDetailActivity;
import com.bralarel.ejianli.ui.jobqueue.JobQueueUnExcuteDetailActivity;
import com.bralarel.ejianli.ui.schedule.AssignScheduleTaskActivity;
import com.bralarel.ejianli.ui.schedule.NewAssignSchedulePersonActivity;
import com.bralarel.ejianli.ui.schedule.ScheduleTaskDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;

/** Task jobs: assign a task on a node, the to-do list, execute and report, confirm or reject. */
/** A tall screen, so that the home list lays out its plan rows below the tiles. */
@org.robolectric.annotation.Config(qualifiers = "h1600dp")
public class TaskTest extends AppTestBase {

    private static final String PW = "pw1234";
    /**
     * Filled by planWithANode() and read by every helper; plan is null in a fresh instance, which
     * is how assigned() knows to build the setup.
     */
    private String boss, worker, project, plan, node;

    /** The device's calendar, which the home screen fills with the days of my open tasks: here one without accounts. */
    public static class NoCalendar extends android.content.ContentProvider {
        /**
         * Accepts every request: query returns an empty cursor with only an _id column, insert
         * echoes the given Uri, and delete and update report zero rows.
         */
        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            return new android.database.MatrixCursor(new String[]{"_id"});
        }
        public String getType(android.net.Uri u) { return null; }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return u; }
        public int delete(android.net.Uri u, String s, String[] a) { return 0; }
        public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
    }

    /** A device calendar that keeps the calendars, events and reminders written to it, by table. */
    public static class DeviceCalendar extends NoCalendar {
        final Map<String, List<android.content.ContentValues>> tables = new java.util.HashMap<>();
        List<android.content.ContentValues> table(android.net.Uri u) {
            // Creates the list on first access, so reading a table no one wrote gives an empty
            // list rather than null.
            return tables.computeIfAbsent(u.getPathSegments().get(0), k -> new java.util.ArrayList<>());
        }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) {
            // Answers any query with one _id row per stored entry, numbered 1 to n, whatever the
            // projection or selection; three stored events give the ids 1, 2 and 3.
            android.database.MatrixCursor c = new android.database.MatrixCursor(new String[]{"_id"});
            for (int i = 1; i <= table(u).size(); i++) c.addRow(new Object[]{i});
            return c;
        }
        public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) {
            table(u).add(v);
            // The new row's id is the table size after adding, which matches the numbering query()
            // uses.
            return android.content.ContentUris.withAppendedId(u, table(u).size());
        }
        /** Deletes the rows with the values given for "column=? AND column=?"; without values, all rows. */
        public int delete(android.net.Uri u, String s, String[] a) {
            // Turns the selection into column names: account_name=? AND account_type=? gives
            // [account_name, account_type], each paired with the argument at the same index. With
            // null arguments no column is checked, so every row matches and the table is cleared.
            String[] columns = a == null ? new String[0] : s.split("=\\?( AND )?");
            int before = table(u).size();
            table(u).removeIf(v -> {
                // A row is removed only if every listed column, read as a string, equals its
                // argument.
                for (int i = 0; i < columns.length; i++) if (!a[i].equals(v.getAsString(columns[i]))) return false;
                return true;
            });
            return before - table(u).size();
        }
    }

    @org.junit.Before
    public void deviceCalendar() {
        // Every test starts with the empty calendar; myDueTaskGoesIntoTheCalendar installs
        // DeviceCalendar for the same authority inside the test.
        org.robolectric.Robolectric.setupContentProvider(NoCalendar.class, "com.android.calendar");
    }

    @Test
    public void assignATaskOnANode() throws Exception {
        // Only the plan and the node are set up here; the task itself is made through the screens.
        planWithANode();
        MainActivity main = login("13600000001", PW);
        // The loop below climbs from the plan-name text to the ancestor holding ll_all, whose
        // click opens the plan's node tree.
        View row = inHome(main, "主体结构");
        while (row.findViewById(R.id.ll_all) == null) row = (View) row.getParent();
        row.findViewById(R.id.ll_all).performClick();
        ScheduleTaskDetailActivity tree = next(main, ScheduleTaskDetailActivity.class);
        ListView list = (ListView) tree.findViewById(R.id.lv_schedule_task_detail);
        // The tree has two rows; row 1 is the node 基础, which the assign screen then shows as its
        // node.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The row view is built straight from the adapter and long-pressed, which shows the popup
        // menu with the assign entry.
        list.getAdapter().getView(1, null, list).findViewById(R.id.ll_content).performLongClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.tv_task_assign).performClick();
        AssignScheduleTaskActivity assign = next(tree, AssignScheduleTaskActivity.class);
        assertEquals("基础", ((TextView) assign.findViewById(R.id.tv_note_name)).getText().toString());
        // Completing before any field is filled is refused with a toast about the empty task name.
        click(assign, R.id.tv_complete);
        assertEquals("任务名称不能为空", lastToast());
        type(assign, R.id.et_task_name, "浇筑垫层");
        type(assign, R.id.et_notes, "C15混凝土");
        click(assign, R.id.rl_choose_leader);
        NewAssignSchedulePersonActivity pick = next(assign, NewAssignSchedulePersonActivity.class);
        ListView people = (ListView) pick.findViewById(R.id.lv_base_listview);
        // The person picker lists two people, and row 1 is 李四.
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() == 2);
        View li = people.getAdapter().getView(1, null, people);
        assertEquals("李四", ((TextView) li.findViewById(R.id.tv_user_name)).getText().toString());
        li.findViewById(R.id.ll_child).performClick();
        // Hands the picker's result back to the assign screen, which then shows the chosen leader.
        returnResult(assign, pick);
        assertEquals("李四", ((TextView) assign.findViewById(R.id.tv_leader)).getText().toString());
        click(assign, R.id.tv_complete);
        waitFor(assign::isFinishing);
        // The stored task links the executor, assigner, node and plan ids from the setup, plus the
        // typed note.
        Map<String, Object> t = backend.store.find("sm_tasks", "task_name", "浇筑垫层");
        assertEquals(worker, t.get("executor_id"));
        assertEquals(boss, t.get("assign_user_id"));
        assertEquals(node, t.get("sm_id"));
        assertEquals(plan, t.get("file_id"));
        assertEquals("C15混凝土", t.get("notes"));
    }

    @Test
    public void myToDoListShowsMyTasks() throws Exception {
        // Logged in as 李四, the executor, the task shows on the to-do list with its assigner, its
        // node and its state.
        String task = assigned("浇筑垫层");
        JobQueueTaskListActivity todo = toDoList("13600000002");
        View row = waitRow(todo, "浇筑垫层");
        assertEquals("张三", ((TextView) row.findViewById(R.id.tv_creater)).getText().toString());
        assertEquals("基础", ((TextView) row.findViewById(R.id.tv_node_name)).getText().toString());
        assertEquals("待执行", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        assertEquals(3, ((android.support.design.widget.TabLayout) todo.findViewById(R.id.tab_layout)).getTabCount());
        tap(todo, row);
        JobQueueUnExcuteDetailActivity detail = next(todo, JobQueueUnExcuteDetailActivity.class);
        assertEquals(task, detail.getIntent().getStringExtra("sm_task_id"));
        // the meeting and notice tabs read those areas' to-do lists
        assertEquals("200", get("/toDoMeetings?pageIndex=1&pageSize=20&project_group_id=" + project, worker).getString("errcode"));
        assertEquals("200", get("/backlogNotices?pageIndex=1&pageSize=20&project_group_id=" + project, worker).getString("errcode"));
    }

    @Test
    public void executeATaskAndReport() throws Exception {
        String task = assigned("浇筑垫层");
        JobQueueTaskListActivity todo = toDoList("13600000002");
        tap(todo, waitRow(todo, "浇筑垫层"));
        JobQueueUnExcuteDetailActivity detail = next(todo, JobQueueUnExcuteDetailActivity.class);
        // Waits until the detail shows the task name, then checks the note C15混凝土 sent by
        // assigned().
        waitFor(() -> "浇筑垫层".equals(((TextView) detail.findViewById(R.id.tv_task_name)).getText().toString()));
        assertEquals("C15混凝土", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
        type(detail, R.id.et_content, "垫层已浇筑完成");
        // Confirming with only a text result hands the task in, after which the store holds status
        // 3 and the typed result.
        click(detail, R.id.bt_ok);
        waitFor(detail::isFinishing);
        Map<String, Object> t = backend.store.find("sm_tasks", "sm_task_id", task);
        assertEquals(3, t.get("status"));
        assertEquals("垫层已浇筑完成", t.get("result"));
    }

    /** A photo from the album, marked; a voice clip; a video: uploaded with the result, kept with their types, shown to the assigner. */
    @Test
    public void executeATaskWithPhotoVoiceAndVideo() throws Exception {
        String task = assigned("浇筑垫层");
        JobQueueTaskListActivity todo = toDoList("13600000002");
        tap(todo, waitRow(todo, "浇筑垫层"));
        JobQueueUnExcuteDetailActivity detail = next(todo, JobQueueUnExcuteDetailActivity.class);
        waitFor(() -> "浇筑垫层".equals(((TextView) detail.findViewById(R.id.tv_task_name)).getText().toString()));
        // the photo: picked in the album, then marked
        File photo = new File(detail.getCacheDir(), "slab.jpg");
        // A 40×30 JPEG at quality 90 goes into the cache directory; this is the file the album
        // pick will return.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(detail, R.id.iv_add_picture);
        clickInDialog(detail.getString(R.string.photo_album));
        // Choosing the album starts an ACTION_PICK for a result. Answering it with the file's Uri
        // gives the photo to the detail screen, and the yes in the next dialog opens the marking
        // screen.
        Intent pick = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        clickInDialog(detail.getString(R.string.yes));
        BasePicMarkActivity mark = next(detail, BasePicMarkActivity.class);
        View panel = mark.findViewById(R.id.draw_panel_view);
        long t = SystemClock.uptimeMillis();
        // A drag from (10,10) to (80,60) draws one stroke on the panel before the marking is saved
        // with tv_base_right1.
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 80, 60, 0));
        click(mark, R.id.tv_base_right1);
        waitFor(mark::isFinishing);
        // Passes the marking screen's result back, after which the detail lists one picture.
        returnResult(detail, mark);
        assertEquals(1, ((ViewGroup) detail.findViewById(R.id.ll_pic_list)).getChildCount());
        // the voice clip: start, pause, finish; the microphone records nothing here, so the clip is written where it was saved
        click(detail, R.id.iv_add_luyin);
        android.app.Dialog recorder = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The operate button is clicked twice before finish, and the voice list gets its entry
        // only once the finish is handled, hence the wait.
        recorder.findViewById(R.id.ll_luyin_operate).performClick();
        recorder.findViewById(R.id.ll_luyin_operate).performClick();
        recorder.findViewById(R.id.tv_luyin_finish).performClick();
        ViewGroup voices = (ViewGroup) detail.findViewById(R.id.ll_luyin_list);
        waitFor(() -> voices.getChildCount() == 1);
        // Clicking the entry starts an activity whose data Uri carries the clip's path, and the
        // bytes written there are what gets uploaded.
        voices.getChildAt(0).performClick();
        File voice = write(new File(shadowOf(detail).getNextStartedActivity().getData().getPath()), "voice".getBytes("UTF-8"));
        // the video: recorded on the video screen, whose camera writes nothing here either
        click(detail, R.id.iv_add_luxiang);
        BaseVideoRecordActivity video = next(detail, BaseVideoRecordActivity.class);
        SurfaceView surface = (SurfaceView) video.findViewById(R.id.surfaceView1);
        // The surface callbacks are called by hand so that the video screen has a created surface
        // before start is clicked.
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        click(video, R.id.start_bt);
        click(video, R.id.stop_bt);
        // The video screen's result carries the clip's path in filePath, and the bytes written
        // there are what the backend should hold.
        File clip = write(new File(shadowOf(video).getResultIntent().getStringExtra("filePath")), "video".getBytes("UTF-8"));
        returnResult(detail, video);
        type(detail, R.id.et_content, "垫层已浇筑完成");
        click(detail, R.id.bt_ok);
        waitFor(detail::isFinishing);
        // kept in the order sent (pictures, voice, videos) with their types, and served back
        List<Map<String, Object>> files = (List<Map<String, Object>>) backend.store.find("sm_tasks", "sm_task_id", task).get("files");
        // One stored file per attachment: the marked picture, the voice clip and the video.
        assertEquals(3, files.size());
        // The picture sent is the path from the marking screen's picPathList result, so the
        // comparison uses that file, not the album file.
        File marked = new File(((List<String>) shadowOf(mark).getResultIntent().getSerializableExtra("picPathList")).get(0));
        File[] sent = {marked, voice, clip};
        for (int i = 0; i < 3; i++) {
            // The expected types are 1, 3 and 2 in that order, and each mime field holds a URL
            // whose content must equal the bytes sent.
            assertEquals(new int[]{1, 3, 2}[i], files.get(i).get("type"));
            try (java.io.InputStream in = new URL((String) files.get(i).get("mime")).openStream()) {
                assertArrayEquals(java.nio.file.Files.readAllBytes(sent[i].toPath()), in.readAllBytes());
            }
        }
        // the assigner's detail shows them
        JobQueueTaskListActivity boss = toDoList("13600000001");
        tap(boss, waitRow(boss, "浇筑垫层"));
        JobQueueUnConfirmedDetailActivity check = next(boss, JobQueueUnConfirmedDetailActivity.class);
        waitFor(() -> ((ViewGroup) check.findViewById(R.id.ll_pic_list)).getChildCount() == 1);
        assertEquals(1, ((ViewGroup) check.findViewById(R.id.ll_luyin_list)).getChildCount());
        assertEquals(1, ((ViewGroup) check.findViewById(R.id.ll_luxiang_list)).getChildCount());
    }

    private static File write(File f, byte[] bytes) throws Exception {
        // Creates any missing parent directories first, since the recorded paths may point into
        // folders that do not exist yet.
        f.getParentFile().mkdirs();
        java.nio.file.Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void confirmOrRejectAnExecutedTask() throws Exception {
        // Both tasks are handed in with the same result text, so each detail waits for 垫层已完成.
        String rejected = executed("浇筑垫层");
        String confirmed = executed("绑扎钢筋");
        JobQueueTaskListActivity todo = toDoList("13600000001");
        tap(todo, waitRow(todo, "浇筑垫层"));
        JobQueueUnConfirmedDetailActivity detail = next(todo, JobQueueUnConfirmedDetailActivity.class);
        waitFor(() -> "垫层已完成".equals(((TextView) detail.findViewById(R.id.tv_result)).getText().toString()));
        // Rejecting asks for a reason on the edit screen; returning its result to the detail sends
        // the rejection and closes the detail.
        click(detail, R.id.bt_rejected);
        BaseEditActivity edit = next(detail, BaseEditActivity.class);
        type(edit, R.id.et_base_edittext, "厚度不够");
        click(edit, R.id.bt_ok);
        returnResult(detail, edit);
        waitFor(detail::isFinishing);
        Map<String, Object> t = backend.store.find("sm_tasks", "sm_task_id", rejected);
        // A rejected task is at status 5 with the typed reason stored.
        assertEquals(5, t.get("status"));
        assertEquals("厚度不够", t.get("reject_reason"));

        // The same to-do list is used again after the first detail has closed.
        tap(todo, waitRow(todo, "绑扎钢筋"));
        JobQueueUnConfirmedDetailActivity second = next(todo, JobQueueUnConfirmedDetailActivity.class);
        waitFor(() -> "垫层已完成".equals(((TextView) second.findViewById(R.id.tv_result)).getText().toString()));
        click(second, R.id.bt_adopt);
        waitFor(second::isFinishing);
        // Adopting the task sets status 4 and marks it finished.
        assertEquals(4, backend.store.find("sm_tasks", "sm_task_id", confirmed).get("status"));
        assertEquals(true, backend.store.find("sm_tasks", "sm_task_id", confirmed).get("finished"));
    }

    /** The home screen writes the day of my open task into the device's calendar, 9 o'clock, with a reminder; the user's own calendars stay. */
    @Test
    public void myDueTaskGoesIntoTheCalendar() throws Exception {
        // Installed after the @Before provider, so the app's calendar calls in this test reach
        // this instance.
        DeviceCalendar calendar = org.robolectric.Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        // A calendar of the user's own, added before login, must survive whatever the app deletes
        // or adds.
        android.content.ContentValues own = new android.content.ContentValues();
        own.put(android.provider.CalendarContract.Calendars.ACCOUNT_NAME, "me@mail.example");
        calendar.table(android.provider.CalendarContract.Calendars.CONTENT_URI).add(own);
        String task = assigned("浇筑垫层");
        login("13600000002", PW);
        // A single reminder shows that the home screen has written its entry.
        waitFor(() -> calendar.table(android.provider.CalendarContract.Reminders.CONTENT_URI).size() == 1);
        assertTrue("the user's own calendar stays", calendar.table(android.provider.CalendarContract.Calendars.CONTENT_URI).contains(own));
        List<android.content.ContentValues> events = calendar.table(android.provider.CalendarContract.Events.CONTENT_URI);
        assertEquals(1, events.size());
        assertTrue(events.get(0).containsKey(android.provider.CalendarContract.Events.DESCRIPTION));
        // dtstart is in epoch milliseconds, while the task's expected_time is stored as a string
        // of epoch seconds, so the two are compared as local dates in the system zone, with the
        // start at hour 9.
        java.time.ZonedDateTime start = java.time.Instant.ofEpochMilli(events.get(0).getAsLong("dtstart")).atZone(java.time.ZoneId.systemDefault());
        long due = Long.parseLong((String) backend.store.find("sm_tasks", "sm_task_id", task).get("expected_time"));
        assertEquals(java.time.Instant.ofEpochSecond(due).atZone(java.time.ZoneId.systemDefault()).toLocalDate(), start.toLocalDate());
        assertEquals(9, start.getHour());
    }

    /** The status flow: only the executor executes an open task, only the assigner confirms an executed one. */
    @Test
    public void statusFlowRules() throws Exception {
        String task = assigned("浇筑垫层");
        // Sent while the task is still open, so it gets 4207; the same object is sent again later,
        // once the task has been handed in.
        JSONObject affirm = new JSONObject().put("sm_task_id", task).put("type", "0");
        assertEquals("4207", call(boss, "/SmAffirmNodeTask", affirm).getString("errcode"));
        JSONObject exec = new JSONObject().put("sm_task_user_id", task).put("status", "3").put("result", "完成");
        // The assigner executing gets 4202. The executor's first hand-in succeeds and a second
        // gets 4207. The executor confirming gets 4202, and type 2 gets 4001.
        assertEquals("4202", call(boss, "/SmExcuteTask", exec).getString("errcode"));
        assertEquals("200", call(worker, "/SmExcuteTask", exec).getString("errcode"));
        assertEquals("4207", call(worker, "/SmExcuteTask", exec).getString("errcode"));
        assertEquals("4202", call(worker, "/SmAffirmNodeTask", affirm).getString("errcode"));
        assertEquals("4001", call(boss, "/SmAffirmNodeTask", new JSONObject().put("sm_task_id", task).put("type", "2")).getString("errcode"));
        // rejected: back on the executor's list, who may hand it in again
        assertEquals("200", call(boss, "/SmAffirmNodeTask", new JSONObject().put("sm_task_id", task).put("type", "1")
                .put("reject_reason", "重做")).getString("errcode"));
        // After the rejection the task counts as unfinished for worker but not for boss. After the
        // new hand-in it counts for boss, and after the confirm it no longer counts for worker.
        assertEquals(1, get("/getSmTaskOfUnfinish?project_group_id=" + project, worker).getJSONObject("msg").getInt("totalRecorder"));
        assertEquals(0, get("/getSmTaskOfUnfinish?project_group_id=" + project, boss).getJSONObject("msg").getInt("totalRecorder"));
        assertEquals("200", call(worker, "/SmExcuteTask", exec).getString("errcode"));
        assertEquals(1, get("/getSmTaskOfUnfinish?project_group_id=" + project, boss).getJSONObject("msg").getInt("totalRecorder"));
        assertEquals("200", call(boss, "/SmAffirmNodeTask", affirm).getString("errcode"));
        assertEquals(0, get("/getSmTaskOfUnfinish?project_group_id=" + project, worker).getJSONObject("msg").getInt("totalRecorder"));
        // a task for someone outside the project, or on another plan's node, is refused
        String outsider = register("13600000003", "王五", PW);
        // This request object is changed in place: the second send sets leader to worker and sm_id
        // to 999.
        JSONObject add = new JSONObject().put("project_group_id", project).put("file_id", plan).put("sm_id", node).put("type", "1")
                .put("task_name", "x").put("expect_end_time", "" + now()).put("leader", outsider);
        // A leader from outside the project gets 4001, and a member with node id 999 gets 4204.
        assertEquals("4001", call(boss, "/addSmTaskOfNode", add).getString("errcode"));
        assertEquals("4204", call(boss, "/addSmTaskOfNode", add.put("leader", worker).put("sm_id", "999")).getString("errcode"));
    }

    // ---- preconditions over HTTP, as another session of the app would make them

    /** 张三 (admin) and 李四 in 一号工地; plan 主体结构 with the node 基础. */
    private void planWithANode() throws Exception {
        // The ids returned here fill the fields that every later helper reads.
        boss = register("13600000001", "张三", PW);
        worker = register("13600000002", "李四", PW);
        project = createProject("一号工地", boss, worker);
        long now = now();
        // The plan runs nine days from now, and the reply's msg carries the new file_id.
        plan = call(boss, "/addSmFile", new JSONObject().put("project_group_id", project).put("file_name", "主体结构")
                .put("notes", "主体施工").put("start_date", now).put("end_date", now + 9 * 86400)).getJSONObject("msg").getString("file_id");
        // The plan's root node, found in the store by file_id, is the parent of 基础, which is added
        // with a two-day span; the same end is also sent as except_end_time.
        String root = (String) backend.store.find("sm_nodes", "file_id", plan).get("sm_id");
        node = call(boss, "/addSmFileNode", new JSONObject().put("type", "2").put("file_id", plan).put("sm_id", root).put("add_type", "1")
                .put("task_name", "基础").put("notes", "基础施工").put("start_date", "" + now).put("end_date", "" + (now + 2 * 86400))
                .put("except_end_time", "" + (now + 2 * 86400))).getJSONObject("msg").getString("sm_id");
    }

    /** A task on 基础 that 张三 assigned to 李四. */
    private String assigned(String name) throws Exception {
        // Builds the setup on the first call only, so every task in a test lands on the same node.
        if (plan == null) planWithANode();
        // Each task is due one day from now and carries the note C15混凝土, which
        // executeATaskAndReport reads back.
        return call(boss, "/addSmTaskOfNode", new JSONObject().put("project_group_id", project).put("file_id", plan).put("sm_id", node)
                .put("type", "1").put("task_name", name).put("notes", "C15混凝土").put("expect_end_time", "" + (now() + 86400))
                .put("leader", worker)).getJSONObject("msg").getString("sm_task_id");
    }

    /** A task that 李四 handed in with the result 垫层已完成. */
    private String executed(String name) throws Exception {
        String id = assigned(name);
        // Hands the task in as worker with status 3 and the result 垫层已完成; the reply is not
        // checked.
        call(worker, "/SmExcuteTask", new JSONObject().put("sm_task_user_id", id).put("status", "3").put("result", "垫层已完成"));
        return id;
    }

    private JSONObject call(String userId, String path, JSONObject body) throws Exception {
        // Posts the body as JSON text and returns the reply unchecked, so callers assert the
        // errcode.
        return backendRequest(userId, "POST", path, body.toString());
    }

    private JSONObject get(String path, String userId) throws Exception {
        // Takes the path before the user, the other way round from call(), and returns the whole
        // reply without checking errcode.
        return backendRequest(userId, "GET", path, null);
    }

    // ---- screens

    /** Logs in and taps the home tab's to-do tile. */
    private JobQueueTaskListActivity toDoList(String phone) throws Exception {
        MainActivity main = login(phone, PW);
        View tile = inHome(main, R.id.rl_job_queue);
        tile.performClick();
        return next(main, JobQueueTaskListActivity.class);
    }

    /** The task list's row showing this task name, once loaded and laid out. */
    private View waitRow(Activity a, String name) throws Exception {
        // Waits until a view under the window shows the name, then climbs to the ancestor whose
        // parent is a RecyclerView, which is the row.
        final View root = a.getWindow().getDecorView();
        waitFor(() -> find(root, name) != null);
        View v = find(root, name);
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** A finger tap on a row of the list (the list reads taps through its touch listener). */
    private static void tap(Activity a, View row) {
        // The tap point is the row's centre in the list's coordinates, because the row's left and
        // top are measured from the list.
        RecyclerView list = (RecyclerView) row.getParent();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN at the same point, which makes a short tap; idling the main
        // looper then runs what the list posted, such as opening the detail screen.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
