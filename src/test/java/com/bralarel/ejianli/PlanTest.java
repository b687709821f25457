/*
 * Drives the app's schedule-plan screens end to end under Robolectric, with HTTP calls and direct
 * writes to backend.store as setup and backend.store reads as the final check. Each test builds
 * users, a project and plans through the API helpers, logs in, then walks screens by clicking
 * views, typing and sending raw touch events. It idles the main looper after each step so posted
 * work runs before the next assertion. Child screens are built from the intent their opener
 * started last, and their controllers are kept in screens so that back can resume the opener.
 * planWithTwoNodes fills me, li and project, which addNode, progress and the rule tests depend on.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.BasePdfMarkActivity;
import com.bralarel.R;
import com.bralarel.ejianli.base.details.ProjectPager;
import com.bralarel.ejianli.ui.projectpager.DropBoxDesignActivity;
import com.bralarel.ejianli.ui.projectpager.DropBoxDesignViewActivity;
import com.bralarel.ejianli.ui.projectpager.NewSmPlanActivity;
import com.bralarel.ejianli.ui.projectpager.PlanDetailActivity;
import com.bralarel.ejianli.ui.schedule.AddDependencyActivity;
import com.bralarel.ejianli.ui.schedule.AddNoteActivity;
import com.bralarel.ejianli.ui.schedule.CadListActivity;
import com.bralarel.ejianli.ui.schedule.GanTeShowWebViewActivity;
import com.bralarel.ejianli.ui.schedule.NodeDetailActivity;
import com.bralarel.ejianli.ui.schedule.ScheduleTaskDetailActivity;
import com.bralarel.ejianli.ui.schedule.UpdateSmFileNodePerActivity;
import com.bralarel.ejianli.view.CircleProgressView;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Schedule plan jobs: plans, the node tree and its Gantt page, nodes, order, progress, drawing links. */
public class PlanTest extends AppTestBase {

    /**
     * One password for every registered user, so register and login always agree.
     */
    private static final String PW = "pw1234";
    /**
     * Ids filled per test by register and createProject; li stays null in tests that never call
     * planWithTwoNodes, and addNode and progress always post as me, so me must be set before
     * either runs.
     */
    private String me, li, project;

    /** The screens of earlier tests stay subscribed to the process-wide EventBus; each test starts without them. */
    @Before
    public void freshEventBus() {
        // Relies on EventBus.getDefault() building a new default bus when this field is null, so
        // the next screen to subscribe gets an empty bus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    @Test
    public void browsePlansOpenTheNodeTreeAndItsGantt() throws Exception {
        // The plan holds its root node plus two children, which is why the tree below is awaited
        // with 3 rows.
        String plan = planWithTwoNodes();
        MainActivity main = login("13600000001", PW);
        assertEquals("张三", text(planRow(main, "主体结构"), R.id.tv_create_name));
        ScheduleTaskDetailActivity tree = openTree(main, "主体结构", 3);
        // The outline numbers follow tree position: the root is 1 and its children are 1.1 and 1.2
        // in the order they were added.
        assertEquals("[1 主体结构, 1.1 基础, 1.2 主体]", rows(tree).toString());
        View second = rowView(tree, 2);
        // Row 2 shows the predecessor link that planWithTwoNodes posted on the second child: the
        // predecessor's number, the type FS and the 2-day lag.
        assertEquals("1.1(FS,2天)", text(second, R.id.tv_reply_on));
        // The cycle counts calendar days inclusive: this node runs from day(3) to day(5)+86399,
        // which gives days 3, 4 and 5, so 3天.
        assertEquals("3天", text(second, R.id.tv_cycle));
        click(tree, R.id.iv_more);
        clickText(popup().getContentView(), "甘特图");
        GanTeShowWebViewActivity gantt = next(tree, GanTeShowWebViewActivity.class);
        // The Gantt screen loads its chart into a WebView, and the shadow reports the last URL it
        // was given.
        String url = shadowOf((WebView) gantt.findViewById(R.id.wv_base_webview)).getLastLoadedUrl();
        assertTrue(url, url.endsWith("planId=" + plan));
        // Fetches the same URL directly to check that the served page names both children and
        // shows the outline number 1.2.
        String page = get(url);
        assertTrue(page, page.contains("基础") && page.contains("主体") && page.contains("1.2"));
    }

    @Test
    public void createAPlan() throws Exception {
        // Only one user is registered here, so li stays null for this test.
        me = register("13600000001", "张三", PW);
        project = createProject("一号工地", me);
        MainActivity main = login("13600000001", PW);
        // Row 1 of the home list holds the plan add button; row 0 is where the late-node count
        // shows in the progress test.
        View add = homeRow(main, 1).findViewById(R.id.rl_plan_add);
        add.performClick();
        clickText(popup().getContentView(), "新建");
        NewSmPlanActivity form = next(main, NewSmPlanActivity.class);
        assertEquals("新建计划", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        type(form, R.id.edt_name, "装修计划");
        type(form, R.id.edt_content, "精装修");
        // The start is submitted as shown and the end one year further down the year column, which
        // keeps the end after the start.
        pickTime(form, R.id.tv_start_time, 0);
        pickTime(form, R.id.tv_end_time, 1);
        click(form, R.id.btn_add);
        // The form finishes only once the save went through, so the toast and the store are
        // checked after that.
        waitFor(form::isFinishing);
        assertEquals("添加成功", lastToast());
        // Creating a plan also writes a root node that carries the plan's name and file_id, as the
        // assertion two lines below shows.
        Map<String, Object> plan = backend.store.find("sm_files", "file_name", "装修计划");
        assertEquals("精装修", plan.get("notes"));
        assertEquals(project, plan.get("project_group_id"));
        assertEquals("装修计划", backend.store.find("sm_nodes", "file_id", plan.get("file_id")).get("task_name"));
        // The new row is looked for only after the form's result has been handed back to the home
        // screen.
        returnResult(main, form);
        assertEquals("张三", text(planRow(main, "装修计划"), R.id.tv_create_name));
    }

    @Test
    public void viewEditAndDeleteAPlan() throws Exception {
        String plan = planWithTwoNodes();
        MainActivity main = login("13600000001", PW);
        planRow(main, "主体结构").findViewById(R.id.tv_plan_detail).performClick();
        PlanDetailActivity detail = next(main, PlanDetailActivity.class);
        // The description arrives asynchronously, so the check polls until the text view holds it.
        waitFor(() -> "主体施工计划".equals(((TextView) detail.findViewById(R.id.tv_description)).getText().toString()));
        // The edit button is visible here because the logged-in user created the plan.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_edit).getVisibility());
        click(detail, R.id.tv_edit);
        NewSmPlanActivity form = next(detail, NewSmPlanActivity.class);
        assertEquals("主体结构", ((TextView) form.findViewById(R.id.edt_name)).getText().toString());
        type(form, R.id.edt_name, "主体结构二期");
        click(form, R.id.btn_add);
        waitFor(form::isFinishing);
        // The detail screen shows the new name only after it receives the form's result.
        returnResult(detail, form);
        waitFor(() -> "主体结构二期".equals(((TextView) detail.findViewById(R.id.tv_plan_name)).getText().toString()));
        click(detail, R.id.rl_back);
        returnResult(main, detail);
        View row = planRow(main, "主体结构二期");
        assertEquals("主体结构二期", backend.store.find("sm_files", "file_id", plan).get("file_name"));
        // A long press on the row body opens the dialog that carries the delete action.
        row.findViewById(R.id.ll_all).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_plan).performClick();
        waitFor(() -> "删除成功".equals(lastToast()));
        assertNull(backend.store.find("sm_files", "file_id", plan));
        // Deleting a plan must also remove every node that carries its file_id.
        assertTrue(backend.store.where("sm_nodes", "file_id", plan).isEmpty());
    }

    @Test
    public void importAPlanFromASharedMppFile() throws Exception {
        me = register("13600000001", "张三", PW);
        project = createProject("一号工地", me);
        MainActivity main = login("13600000001", PW);
        // Waits until the home list binds row 1 before the share screen is built.
        homeRow(main, 1);
        File mpp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "进度计划.mpp");
        // The file's bytes are checked again after upload, through the stored mpp_url.
        Files.write(mpp.toPath(), "MPP-DATA".getBytes("UTF-8"));
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mpp));
        // Checks that the manifest routes an octet-stream ACTION_SEND to the import screen.
        assertEquals(DropBoxDesignActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(share, 0).activityInfo.name);
        DropBoxDesignActivity in = Robolectric.buildActivity(DropBoxDesignActivity.class, share).setup().get();
        // The import screen uses the shared file's name as the plan name.
        assertEquals("计划名称：进度计划.mpp", ((TextView) in.findViewById(R.id.tv_plan_name)).getText().toString());
        click(in, R.id.btn_add);
        waitFor(in::isFinishing);
        assertEquals("添加成功", lastToast());
        planRow(main, "进度计划.mpp");
        Map<String, Object> plan = backend.store.find("sm_files", "file_name", "进度计划.mpp");
        assertEquals("MPP-DATA", get((String) plan.get("mpp_url")));
        // The imported plan is tied to the logged-in user's project without the test choosing one.
        assertEquals(project, plan.get("project_group_id"));
    }

    @Test
    public void addANodeWithAPredecessor() throws Exception {
        String plan = planWithTwoNodes();
        ScheduleTaskDetailActivity tree = openTree(login("13600000001", PW), "主体结构", 3);
        // A long press on the row content opens the node menu, while a plain click opens the node
        // detail (see the next test); row 2 is 1.2.
        listRow(tree, 2).findViewById(R.id.ll_content).performLongClick();
        clickText(popup().getContentView(), "添加节点");
        AddNoteActivity add = open(tree, AddNoteActivity.class);
        // Chooses the same level, below the pressed node, so the new node becomes 1.3 beside it.
        click(add, R.id.ll_same_level_bottom);
        type(add, R.id.et_note_name, "装饰");
        type(add, R.id.et_notes, "外墙装饰");
        pickTime(add, R.id.tv_start_date, 0);
        pickTime(add, R.id.tv_end_date, 0);
        pickTime(add, R.id.tv_expect_time, 0);
        // Start and end are both today, and days are counted inclusive, so the screen derives 1
        // day.
        assertEquals("1", ((TextView) add.findViewById(R.id.et_days)).getText().toString());
        click(add, R.id.rl_add_note);
        // The dependency picker lists the plan's existing nodes: the root and its two children, 3
        // rows in all.
        AddDependencyActivity dep = open(add, AddDependencyActivity.class);
        ListView nodes = (ListView) dep.findViewById(R.id.lv_schedule_node);
        waitFor(() -> nodes.getChildCount() == 3);
        // The row is selected first; its change-data control then opens the popup for link type
        // and lag.
        nodes.getChildAt(2).findViewById(R.id.ll_item_content).performClick();
        nodes.getChildAt(2).findViewById(R.id.tv_change_data).performClick();
        View sf = popup().getContentView();
        // SS with a 1-day lag is set here and later read back on row 3 as 1.2(SS,1天).
        sf.findViewById(R.id.tv_ss).performClick();
        ((TextView) sf.findViewById(R.id.et_delayed_days)).setText("1");
        sf.findViewById(R.id.tv_submit).performClick();
        click(dep, R.id.tv_base_right1);
        // The chosen dependency travels back as a result, and the add screen's predecessor list
        // then holds one entry.
        back(add, dep, true);
        assertEquals(1, ((ListView) add.findViewById(R.id.lv_before_task)).getAdapter().getCount());
        click(add, R.id.tv_complete);
        waitFor(add::isFinishing);
        back(tree, add, true);
        waitFor(() -> rows(tree).size() == 4);
        assertEquals("[1 主体结构, 1.1 基础, 1.2 主体, 1.3 装饰]", rows(tree).toString());
        assertEquals("1.2(SS,1天)", text(rowView(tree, 3), R.id.tv_reply_on));
        Map<String, Object> n = backend.store.find("sm_nodes", "task_name", "装饰");
        assertEquals("外墙装饰", n.get("notes"));
        // The node is stored under the logged-in user's id.
        assertEquals(me, n.get("user_id"));
    }

    @Test
    public void editReorderAndDeleteNodes() throws Exception {
        planWithTwoNodes();
        ScheduleTaskDetailActivity tree = openTree(login("13600000001", PW), "主体结构", 3);
        // A plain click on row content (not a long press) opens the node detail screen for 1.1.
        listRow(tree, 1).findViewById(R.id.ll_content).performClick();
        NodeDetailActivity detail = open(tree, NodeDetailActivity.class);
        waitFor(() -> "基础".equals(((TextView) detail.findViewById(R.id.et_note_name)).getText().toString()));
        click(detail, R.id.iv_base_right1);
        type(detail, R.id.et_note_name, "基础工程");
        type(detail, R.id.et_notes, "桩基与承台");
        // The start moves one year back, while the end stays as shown.
        pickTime(detail, R.id.tv_start_date, -1);
        pickTime(detail, R.id.tv_end_date, 0); // submitted unmoved: today, not the start's pick
        click(detail, R.id.tv_complete);
        waitFor(detail::isFinishing);
        back(tree, detail, false);
        waitFor(() -> rows(tree).contains("1.1 基础工程"));
        assertEquals("桩基与承台", backend.store.find("sm_nodes", "task_name", "基础工程").get("notes"));
        // end_date is stored as epoch seconds, so it is turned into a local calendar date before
        // it is compared with today.
        long end = Long.parseLong(String.valueOf(backend.store.find("sm_nodes", "task_name", "基础工程").get("end_date")));
        assertEquals(java.time.LocalDate.now(), java.time.Instant.ofEpochSecond(end).atZone(java.time.ZoneId.systemDefault()).toLocalDate());
        // Dragging row 2 onto row 1 swaps the two siblings and renumbers them.
        drag(tree, 2, 1);
        waitFor(() -> "[1 主体结构, 1.1 主体, 1.2 基础工程]".equals(rows(tree).toString()));
        listRow(tree, 2).findViewById(R.id.ll_content).performLongClick();
        clickText(popup().getContentView(), "删除节点");
        waitFor(() -> rows(tree).size() == 2);
        assertNull(backend.store.find("sm_nodes", "task_name", "基础工程"));
        // Once the predecessor is deleted, the remaining sibling's dependency cell is empty.
        assertEquals("", text(rowView(tree, 1), R.id.tv_reply_on));
    }

    @Test
    public void recordProgressWithAComparativeSnapshot() throws Exception {
        String plan = planWithTwoNodes();
        ScheduleTaskDetailActivity tree = openTree(login("13600000001", PW), "主体结构", 3);
        click(tree, R.id.iv_more);
        // Progress mode changes what a row click does: it opens the progress popup instead of the
        // node detail.
        clickText(popup().getContentView(), "设置进度");
        listRow(tree, 1).findViewById(R.id.ll_content).performClick();
        View progress = popup().getContentView();
        slide((SeekBar) progress.findViewById(R.id.sb_plan), 60);
        pickTime(progress.findViewById(R.id.tv_start_date), 0);
        progress.findViewById(R.id.tv_submit).performClick();
        // Saving in progress mode asks whether to keep a comparison snapshot; choosing it opens
        // the snapshot form.
        click(tree, R.id.tv_save);
        View compare = popup().getContentView();
        compare.findViewById(R.id.ll_is_compare).performClick();
        compare.findViewById(R.id.tv_submit).performClick();
        UpdateSmFileNodePerActivity snapshot = open(tree, UpdateSmFileNodePerActivity.class);
        type(snapshot, R.id.et_analyze_name, "第一周");
        type(snapshot, R.id.et_notes, "基础按期");
        click(snapshot, R.id.tv_complete);
        waitFor(snapshot::isFinishing);
        back(tree, snapshot, true);
        Map<String, Object> base = backend.store.find("sm_nodes", "task_name", "基础");
        // The percentage comes back from the store as the string "60", not as a number.
        assertEquals("60", base.get("percentage_work_complete"));
        assertTrue(Long.parseLong((String) base.get("actual_start")) >= day(0));
        waitFor(() -> ((CircleProgressView) listRow(tree, 1).findViewById(R.id.cpv_percentage_work_complete)).getProgress() == 60);
        Map<String, Object> analysis = backend.store.find("sm_analyzes", "file_id", plan);
        assertEquals("第一周", analysis.get("analyze_name"));
        // The snapshot records every node of the plan, root included, which makes 3.
        assertEquals(3, ((List<?>) analysis.get("nodes")).size());
    }

    @Test
    public void linkADesignDrawingToANodeAndOpenIt() throws Exception {
        planWithTwoNodes();
        Map<String, Object> drawing = backend.store.insert("design_files", "design_document_id");
        drawing.put("project_group_id", project);
        drawing.put("name", "一层平面图");
        // mime holds the file's address, and the PDF screen later receives it unchanged as
        // url_path.
        drawing.put("mime", "http://www.server.example:8050/service/files/plan1.pdf");
        drawing.put("user_id", me);
        ScheduleTaskDetailActivity tree = openTree(login("13600000001", PW), "主体结构", 3);
        // On a node without a drawing, the drawing icon opens the picker; once a drawing is
        // linked, the same click opens the PDF viewer.
        listRow(tree, 1).findViewById(R.id.iv_cad).performClick();
        CadListActivity cads = open(tree, CadListActivity.class);
        RecyclerView list = ((SuperRecyclerView) cads.findViewById(R.id.super_recycler_view)).getRecyclerView();
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("一层平面图", text(list.getChildAt(0), R.id.tv_cad_name));
        // The picker list reacts to touch events rather than performClick, so the tap is sent as
        // raw events.
        tap(list, list.getChildAt(0));
        waitFor(cads::isFinishing);
        back(tree, cads, true);
        waitFor(() -> drawing.get("design_document_id").equals(backend.store.find("sm_nodes", "task_name", "基础").get("design_document_id")));
        // The icon's background changes to plan_cad_icon once the link is saved.
        waitFor(() -> shadowOf(listRow(tree, 1).findViewById(R.id.iv_cad).getBackground()).getCreatedFromResId() == R.drawable.plan_cad_icon);
        listRow(tree, 1).findViewById(R.id.iv_cad).performClick();
        Intent pdf = shadowOf(tree).getNextStartedActivity();
        assertEquals(BasePdfMarkActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals(drawing.get("mime"), pdf.getStringExtra("url_path"));
    }

    // ---- the rules the jobs rest on

    @Test
    public void onlyTheCreatorEditsAPlanAndTheCreatorOrAdminDeletesOneWithoutTasks() throws Exception {
        String plan = planWithTwoNodes();
        // The second member creates a plan of their own in the same project, for the delete checks
        // further down.
        String liPlan = api(li, "POST", "/addSmFile", new JSONObject().put("project_group_id", project).put("file_name", "李四的计划")
                .put("start_date", day(0)).put("end_date", day(1))).getString("file_id");
        // The second member tries to rename the creator's plan and gets 4202.
        assertEquals("4202", code(li, "PUT", "/updateSmFile", new JSONObject().put("file_id", plan).put("file_name", "改名")
                .put("start_date", day(0)).put("end_date", day(1))));
        // The creator sends a start one day after the end and gets 4001.
        assertEquals("4001", code(me, "PUT", "/updateSmFile", new JSONObject().put("file_id", plan).put("file_name", "改名")
                .put("start_date", day(1)).put("end_date", day(0))));
        // A task row that references the plan is enough for the creator's delete to return 4207.
        Map<String, Object> task = backend.store.insert("sm_tasks", "sm_task_id");
        task.put("file_id", plan);
        assertEquals("4207", code(me, "DELETE", "/deleteSmFile/" + plan, null));
        assertEquals("4202", code(li, "DELETE", "/deleteSmFile/" + plan, null));
        // The creator, who is also the project's admin, deletes the other member's plan, which has
        // no tasks, and gets 200.
        assertEquals("200", code(me, "DELETE", "/deleteSmFile/" + liPlan, null));
        // The app path for the same rule: the second member's delete shows a toast and leaves the
        // plan in the store.
        MainActivity main = login("13600000002", PW);
        planRow(main, "主体结构").findViewById(R.id.ll_all).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_plan).performClick();
        assertEquals("没有权限", lastToast());
        assertNotNull(backend.store.find("sm_files", "file_id", plan));
    }

    @Test
    public void onlyAnMppFileOpenedWithTheAppBecomesAPlan() throws Exception {
        me = register("13600000001", "张三", PW);
        project = createProject("一号工地", me);
        homeRow(login("13600000001", PW), 1);
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "合同.docx");
        Files.write(doc.toPath(), "DOC".getBytes("UTF-8"));
        // A .docx opened with ACTION_VIEW still resolves to the view-import screen, which must
        // then refuse it.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(doc), "application/octet-stream");
        assertEquals(DropBoxDesignViewActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        DropBoxDesignViewActivity in = Robolectric.buildActivity(DropBoxDesignViewActivity.class, view).setup().get();
        assertEquals("当前文件不存在", lastToast());
        // Clearing the toasts ensures the assertion after the click checks a new toast, not the
        // one shown on open.
        ShadowToast.reset();
        click(in, R.id.btn_add);
        assertEquals("当前文件不存在", lastToast());
        assertTrue(backend.store.table("sm_files").isEmpty());
        // An upload with no file attached gets 4002.
        assertEquals("4002", code(me, "POST", "/uploadSmMppFile", new JSONObject().put("project_group_id", project).put("file_name", "x.mpp")));
    }

    @Test
    public void nodesGoAboveBelowOrUnderWithinSevenLevelsAndLeaveWithTheirSubtree() throws Exception {
        String plan = planWithTwoNodes();
        String root = node("主体结构"), base = node("基础");
        // add_type "2" inserts above the anchor, so this node becomes 1.1 and the anchor moves to
        // 1.2; "1" puts a node under its anchor and "3" puts it below.
        addNode(plan, base, "2", "测量", 0, 1, null);
        String at = base;
        // Each pass adds a child under the previous node: the root is level 1 and the anchor level
        // 2, so L3 to L7 reach level 7.
        for (int level = 3; level <= 7; level++) at = addNode(plan, at, "1", "L" + level, 0, 1, null);
        // An eighth level under L7 gets 4001.
        assertEquals("4001", code(me, "POST", "/addSmFileNode", new JSONObject().put("file_id", plan).put("sm_id", at).put("add_type", "1")
                .put("task_name", "L8").put("notes", "过深").put("start_date", day(0)).put("end_date", day(1))));
        assertEquals("4202", code(li, "POST", "/compileSmFileNode", new JSONObject().put("sm_id", base).put("task_name", "改名")));
        // Nine rows: the root, the node added above, the anchor, L3 to L7 and the last child (1 +
        // 1 + 1 + 5 + 1).
        ScheduleTaskDetailActivity tree = openTree(login("13600000001", PW), "主体结构", 9);
        assertEquals("[1 主体结构, 1.1 测量, 1.2 基础, 1.2.1 L3, 1.2.1.1 L4, 1.2.1.1.1 L5, 1.2.1.1.1.1 L6, 1.2.1.1.1.1.1 L7, 1.3 主体]",
                rows(tree).toString());
        // Row 3 is L3; deleting it removes its four descendants too, leaving 4 rows.
        listRow(tree, 3).findViewById(R.id.ll_content).performLongClick();
        clickText(popup().getContentView(), "删除节点");
        // This delete asks for confirmation because the node has children; the childless delete in
        // editReorderAndDeleteNodes goes through without it.
        clickInDialog("是");
        waitFor(() -> rows(tree).size() == 4);
        assertEquals("[1 主体结构, 1.1 测量, 1.2 基础, 1.3 主体]", rows(tree).toString());
        String only = api(me, "POST", "/addSmFile", new JSONObject().put("project_group_id", project).put("file_name", "单节点")
                .put("start_date", day(0)).put("end_date", day(1))).getString("file_id");
        // A plan whose only node is its root refuses to delete that node, with 4207.
        assertEquals("4207", code(me, "DELETE", "/deleteSmFileNode/" + only + "/" + node("单节点"), null));
        // The root of a plan with children is refused the same way.
        assertEquals("4207", code(me, "DELETE", "/deleteSmFileNode/" + plan + "/" + root, null));
    }

    @Test
    public void nodesMoveOnlyAmongTheirSiblings() throws Exception {
        String plan = planWithTwoNodes();
        // Gives the first child a child of its own, so rows 2 and 3 sit under different parents.
        addNode(plan, node("基础"), "1", "钢筋", 0, 1, null);
        addNode(plan, node("主体"), "3", "装饰", 6, 8, null);
        ScheduleTaskDetailActivity tree = openTree(login("13600000001", PW), "主体结构", 5);
        // Row 3 (1.2) dragged onto row 2 (1.1.1) crosses parents and is refused with a toast.
        drag(tree, 3, 2);
        assertEquals("只能在同一父节点下移动", lastToast());
        // The root cannot be dragged.
        drag(tree, 0, 1);
        assertEquals("父节点不能移动", lastToast());
        // Row 4 (1.3) onto row 3 (1.2) stays among the root's children, so they swap numbers.
        drag(tree, 4, 3);
        waitFor(() -> "[1 主体结构, 1.1 基础, 1.1.1 钢筋, 1.2 装饰, 1.3 主体]".equals(rows(tree).toString()));
        // The API refuses to order a node before a node under another parent, with 4001.
        assertEquals("4001", code(me, "POST", "/updateSmNodeOrder", new JSONObject().put("sm_id", node("钢筋")).put("before_sm_id", node("主体"))));
    }

    @Test
    public void progressDecidesAheadOnTimeOrLateAndLateNodesAreCounted() throws Exception {
        String plan = planWithTwoNodes();
        // The node added above runs from day -5 to -3, so it is already overdue today.
        addNode(plan, node("基础"), "2", "测量", -5, -3, null);
        // Finishing 基础 at day(0)+3600 against a planned end in day 2 makes it 2 days ahead.
        progress(plan, node("基础"), 100, day(0) + 3600);
        // 100% without an actual end date gets 4001.
        assertEquals("4001", code(me, "POST", "/updateSmFileNodePer", new JSONObject().put("file_id", plan).put("is_comparison", 0)
                .put("nodes", new JSONArray().put(new JSONObject().put("sm_id", node("主体")).put("percentage_work_complete", 100)))));
        // A percentage above 100 gets 4001.
        assertEquals("4001", code(me, "POST", "/updateSmFileNodePer", new JSONObject().put("file_id", plan).put("is_comparison", 0)
                .put("nodes", new JSONArray().put(new JSONObject().put("sm_id", node("主体")).put("percentage_work_complete", 101)))));
        MainActivity main = login("13600000001", PW);
        // Home row 0 counts late nodes: only the overdue node added above, so 1.
        waitFor(() -> "1".equals(text(homeRow(main, 0), R.id.tv_number_alerts)));
        ScheduleTaskDetailActivity tree = openTree(main, "主体结构", 4);
        click(tree, R.id.iv_more);
        clickText(popup().getContentView(), "设置进度");
        // Row 1 is the overdue node: planned to end on day -3 and unfinished today, so 3 days
        // late.
        assertEquals("延期3天", status(tree, 1));
        assertEquals("提前2天", status(tree, 2));
        listRow(tree, 3).findViewById(R.id.ll_content).performClick();
        View p = popup().getContentView();
        slide((SeekBar) p.findViewById(R.id.sb_plan), 100);
        p.findViewById(R.id.tv_submit).performClick();
        // The app enforces the same rule as the API: 100% needs a completion date, and nothing is
        // saved (the store still holds "0").
        assertEquals("进度为100%时请选择完成日期", lastToast());
        assertEquals("0", backend.store.find("sm_nodes", "task_name", "主体").get("percentage_work_complete"));
    }

    // ---- preconditions over HTTP, as another session of the app would make them

    /**
     * Project 一号工地 of 张三 (its admin) and 李四, with 张三's plan 主体结构 (today to today+9):
     * 1.1 基础, 1.2 主体 after 基础 (FS, 2 days).
     */
    private String planWithTwoNodes() throws Exception {
        me = register("13600000001", "张三", PW);
        li = register("13600000002", "李四", PW);
        project = createProject("一号工地", me, li);
        // The plan's end_date adds 86399 seconds, one second short of a day, so the end falls in
        // day 9 and does not run into day 10.
        String plan = api(me, "POST", "/addSmFile", new JSONObject().put("project_group_id", project).put("file_name", "主体结构")
                .put("notes", "主体施工计划").put("start_date", day(0)).put("end_date", day(9) + 86399)).getString("file_id");
        // The root node is written when the plan is created, and its sm_id is the anchor for the
        // first child.
        String root = (String) backend.store.find("sm_nodes", "file_id", plan).get("sm_id");
        // add_type "1" places the node under the root, making it 1.1.
        String base = addNode(plan, root, "1", "基础", 0, 2, null);
        // add_type "3" places the node below 基础 as 1.2, and passing 基础 as after adds its FS, 2-day
        // predecessor link.
        addNode(plan, base, "3", "主体", 3, 5, base);
        return plan;
    }

    private String addNode(String plan, String at, String addType, String name, int from, int to, String after) throws Exception {
        // from and to are day offsets from today; dates go as strings, end_date is moved to the
        // last second of day to, and except_end_time gets that day's value from day().
        JSONObject n = new JSONObject().put("type", "2").put("file_id", plan).put("sm_id", at).put("add_type", addType)
                .put("task_name", name).put("notes", name + "说明").put("start_date", "" + day(from))
                .put("end_date", "" + (day(to) + 86399)).put("except_end_time", "" + day(to));
        // Without after, no predecessor list is sent.
        if (after != null) {
            n.put("before_task", new JSONArray().put(new JSONObject().put("depend_sm_id", after).put("task_type", "FS").put("day", "2")));
        }
        // Posts as me, so me must already be registered; returns the new node's sm_id.
        return api(me, "POST", "/addSmFileNode", n).getString("sm_id");
    }

    private void progress(String plan, String node, int percent, long end) throws Exception {
        // is_comparison 0 stores progress without a snapshot; actual_start is always today and
        // actual_end is the given epoch-second value.
        api(me, "POST", "/updateSmFileNodePer", new JSONObject().put("file_id", plan).put("is_comparison", 0).put("nodes", new JSONArray()
                .put(new JSONObject().put("sm_id", node).put("percentage_work_complete", percent).put("actual_start", "" + day(0))
                        .put("actual_end", "" + end))));
    }

    private String node(String name) {
        // Looks nodes up by name across the whole store, so names must be unique; an unknown name
        // makes find return null and get throw.
        return (String) backend.store.find("sm_nodes", "task_name", name).get("sm_id");
    }

    private static String get(String url) throws Exception {
        // Reads the whole response body and decodes it as UTF-8.
        return new String(new URL(url).openStream().readAllBytes(), "UTF-8");
    }

    // ---- screens

    private View planRow(MainActivity main, String name) throws Exception {
        // Polls the home list for a row showing name, scrolling to the last item and idling each
        // round so rows further down are bound.
        final View root = home(main).getView();
        final RecyclerView list = ((SuperRecyclerView) root.findViewById(R.id.super_recycler_view)).getRecyclerView();
        waitFor(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            return find(root, name) != null;
        });
        View v = find(root, name);
        while (v.findViewById(R.id.tv_report) == null) v = (View) v.getParent();
        return v;
    }

    /**
     * Holds only screens built by open; back needs its opener in here, so returns to the main
     * screen use returnResult directly.
     */
    private final Map<Activity, ActivityController<?>> screens = new HashMap<Activity, ActivityController<?>>();

    /** The screen `from` started last, created and resumed (kept, so that it can come to the front again). */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the intent the opener started last and fails if it targets another activity class.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // setup takes the activity through create, start and resume before the looper is idled.
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        screens.put(c.get(), c);
        return c.get();
    }

    /** Back from a finished screen: its opener gets the result if it asked for one, and is resumed. */
    private void back(Activity opener, Activity closed, boolean forResult) {
        // The result is delivered before the opener is paused and resumed, so its resume step runs
        // with the result already in hand.
        if (forResult) returnResult(opener, closed);
        screens.get(opener).pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScheduleTaskDetailActivity openTree(MainActivity main, String plan, int rows) throws Exception {
        // The row body opens the tree; rows is the node count to wait for after loading.
        planRow(main, plan).findViewById(R.id.ll_all).performClick();
        ScheduleTaskDetailActivity tree = open(main, ScheduleTaskDetailActivity.class);
        waitFor(() -> rows(tree).size() == rows);
        return tree;
    }

    /** The row of the tree's list as shown on screen (scrolled to when off screen). */
    private static View listRow(ScheduleTaskDetailActivity tree, int position) {
        ListView list = (ListView) tree.findViewById(R.id.lv_schedule_task_detail);
        // ListView keeps children only for visible rows, so an off-screen position is first
        // selected to bring it into view.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Child indexes count from the first visible row: position 5 with first visible 3 is child
        // 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Long-presses row `from` of the tree, drags it onto row `to` and lets go. */
    private static void drag(ScheduleTaskDetailActivity tree, int from, int to) {
        ListView list = (ListView) tree.findViewById(R.id.lv_schedule_task_detail);
        float x = list.getWidth() / 2f;
        // Drags from and to the vertical centres of the two rows, at the middle of the list's
        // width.
        float y0 = listRow(tree, from).getTop() + listRow(tree, from).getHeight() / 2f;
        float y1 = listRow(tree, to).getTop() + listRow(tree, to).getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
        // Holds still for the long-press timeout plus 100 ms so the list sees a long press before
        // any move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Passes through the midpoint before reaching the target, then lets go there.
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, (y0 + y1) / 2, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y1, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The ahead/late text the progress popup shows for a row (edit mode on); the popup is closed again. */
    private static String status(ScheduleTaskDetailActivity tree, int position) {
        // A row click opens the progress popup only when progress mode is on, so the callers
        // switch it on first.
        listRow(tree, position).findViewById(R.id.ll_content).performClick();
        View p = popup().getContentView();
        String s = ((TextView) p.findViewById(R.id.tv_ahead_or_lag)).getText().toString();
        // Cancelling closes this popup, so the next popup() call returns the next popup shown.
        p.findViewById(R.id.tv_cancle).performClick();
        return s;
    }

    /** Drags a seek bar to the given value. */
    private static void slide(SeekBar bar, int value) {
        bar.setProgress(value);
        // The listener is called by hand with fromUser true, plus the stop-tracking callback, as a
        // finger drag would produce; setProgress alone reports fromUser false.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, value, true);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    /** A tap on a row of a list that listens to touches. */
    private static void tap(View list, View row) {
        // Taps the row's centre; the 50 ms gap between down and up stays short of a long press.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Row `position` of the home tab's list, scrolled into view. */
    private View homeRow(MainActivity main, int position) throws Exception {
        // Polls, scrolling to position each round, until a view holder is bound for it.
        final RecyclerView list = ((SuperRecyclerView) home(main).getView().findViewById(R.id.super_recycler_view)).getRecyclerView();
        waitFor(() -> {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ProjectPager home(MainActivity main) {
        // Returns the first ProjectPager among the main screen's fragments, or fails the test.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ProjectPager) return (ProjectPager) f;
        }
        throw new AssertionError("no ProjectPager");
    }

    /** Opens the time picker of a field, taps the year column `years` rows below the centre (0: as shown) and submits. */
    private static void pickTime(Activity a, int field, int years) {
        pickTime(a.findViewById(field), years);
    }

    private static void pickTime(View field, int years) {
        field.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View content = popup().getContentView();
        View picker = content.findViewById(R.id.tpv_base);
        // Gives the picker a fixed 500×500 layout so touch coordinates are predictable.
        picker.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 500, 500);
        if (years != 0) {
            long t = SystemClock.uptimeMillis();
            // y = 250 is the centre; a step of 100 px per row puts the tap years rows below it
            // (above for negative values), and x = 20 targets the year column.
            float x = 20, y = 250 + years * 100;
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        content.findViewById(R.id.tv_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** "number name" of each row the tree shows. */
    private static List<String> rows(ScheduleTaskDetailActivity tree) {
        ListView list = (ListView) tree.findViewById(R.id.lv_schedule_task_detail);
        List<String> out = new ArrayList<String>();
        // Builds each row from the adapter with no view to reuse, so off-screen rows are included;
        // a list with no adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(text(row, R.id.tv_number) + " " + text(row, R.id.tv_task_name));
        }
        return out;
    }

    private static View rowView(ScheduleTaskDetailActivity tree, int position) {
        ListView list = (ListView) tree.findViewById(R.id.lv_schedule_task_detail);
        // A fresh view built by the adapter, not the on-screen child, so it serves for reading
        // text but not for clicks the list would see.
        return list.getAdapter().getView(position, null, list);
    }
}
