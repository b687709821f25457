/*
 * Drives the monitoring screens end to end. Each test seeds users and a project through the shared
 * base, reaches the camera list by logging in and tapping through the main and management screens,
 * then acts as a user would. It checks both the views and the rows the test backend keeps in its
 * store. Cameras are seeded over HTTP with addCamera, which posts the same JSON body the add
 * screen's fields describe, so screens and direct API calls share one store. Every test calls
 * project() first, because the helpers read the ids it fills in.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.AddMonitorMachineActivity;
import com.bralarel.ejianli.ui.ManagementActivity;
import com.bralarel.ejianli.ui.MonitorPalyActivity;
import com.bralarel.ejianli.ui.RealTimeMonitorListActivity;
import com.bralarel.ejianli.ui.SelectMonitorUserActivity;
import com.bralarel.ejianli.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Monitoring jobs: watch a shared camera, add a camera with its viewers, delete one's own camera. */
public class CameraTest extends AppTestBase {

    /**
     * Ids of the three users and of their project, set by project(). openMonitoring dereferences
     * pg and body() embeds it, so project() must run before either.
     */
    private String a, b, c, pg;

    /** 张三, 李四 and 王五 in one project. */
    private void project() throws Exception {
        a = register("13900000001", "张三", "pw");
        b = register("13900000002", "李四", "pw");
        c = register("13900000003", "王五", "pw");
        // All three users are the project's members; the checks that refuse an outsider rest on
        // this membership.
        pg = createProject("一号工地", a, b, c);
    }

    @Test
    public void watchACameraSharedWithMe() throws Exception {
        project();
        // Shared with 李四 only, so 王五 stays in the project without being a viewer.
        addCamera(a, "大门", b);
        RealTimeMonitorListActivity list = openMonitoring("13900000002");
        assertEquals("[大门]", names(list).toString());
        // The share-count column reads 1, for the one viewer named when the camera was added.
        assertEquals("1", itemText(list, R.id.tv_share_number_item_real_time_monitor));
        clickItem(list, R.id.xlv_real_time_monitor_list, 1);
        MonitorPalyActivity play = next(list, MonitorPalyActivity.class);
        // The status line is set once the preview starts, so the test waits for it. It shows the
        // stored channel plus one: body() stores channel 3, and the screen reads channel 4.
        waitFor(() -> "正在预览第4通道".equals(text(play, R.id.tv_monitor_paly_status)));
        assertEquals("共享用户：李四", text(play, R.id.tv_monitor_paly_share));
        // For a viewer who did not create the camera, the title's right button is hidden. For the
        // creator it reads 修改共享, as the viewers test checks.
        assertEquals(View.GONE, play.findViewById(R.id.tv_base_right1).getVisibility());
    }

    @Test
    public void addACameraSharedWithAMember() throws Exception {
        project();
        RealTimeMonitorListActivity list = openMonitoring("13900000001");
        click(list, R.id.iv_base_right1);
        AddMonitorMachineActivity add = next(list, AddMonitorMachineActivity.class);
        click(add, R.id.iv_share_add_monitor_machine);
        SelectMonitorUserActivity pick = next(add, SelectMonitorUserActivity.class);
        ListView people = (ListView) pick.findViewById(R.id.xlv_base);
        waitFor(() -> people.getAdapter() != null);
        // The picker offers the project's other members and leaves out the creator who is logged
        // in.
        assertEquals("[李四, 王五]", names(people, R.id.tv_name_base_item_select).toString());
        clickItem(pick, R.id.xlv_base, 1);
        click(pick, R.id.tv_base_right1);
        // The add screen lists the chosen viewer only after the picker's result has been delivered
        // to it.
        returnResult(add, pick);
        assertEquals("[李四]", names((ListView) add.findViewById(R.id.alv_share_add_monitor_machine), R.id.tv_base_item_tv).toString());
        // The channel typed is 2, so the stored channel_id is 2 and the preview below reads
        // channel 3.
        fill(add, "192.168.1.64", "8000", "2", "12345");
        click(add, R.id.bt_ok);
        // Saving is asynchronous and the play screen starts only when it is done, so the test
        // waits for a started activity before taking it.
        waitFor(() -> shadowOf(add).peekNextStartedActivity() != null);
        MonitorPalyActivity play = next(add, MonitorPalyActivity.class);
        assertEquals("正在预览第3通道", text(play, R.id.tv_monitor_paly_status));
        // Here the right title button finishes the play screen. Its result, handed back to the add
        // screen, brings up the "add another?" dialog, and answering 否 closes the add screen.
        click(play, R.id.tv_base_right1);
        assertTrue(play.isFinishing());
        returnResult(add, play);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "添加设备成功，是否继续添加？"));
        clickInDialog("否");
        assertTrue(add.isFinishing());

        Map<String, Object> cam = backend.store.find("cameras", "comment", "大门");
        assertEquals("192.168.1.64", cam.get("link_address"));
        assertEquals(2, cam.get("channel_id"));
        assertEquals(a, cam.get("create_user"));
        // The store holds two link rows for the one viewer ticked in the picker.
        assertEquals(2, backend.store.where("camera_users", "camera_id", cam.get("camera_id")).size());
        // The list screen loaded before the camera existed, so the test refreshes it by hand and
        // waits for the new row.
        list.onRefresh();
        waitFor(() -> names(list).contains("大门"));
    }

    @Test
    public void deleteMyCamera() throws Exception {
        project();
        addCamera(a, "大门", b);
        RealTimeMonitorListActivity list = openMonitoring("13900000001");
        // A long press on the creator's own camera brings up the delete confirmation, and 是
        // confirms it.
        longPress(list);
        clickInDialog("是");
        waitFor(() -> "删除成功".equals(lastToast()));
        // Deleting removes the camera together with its viewer links, and the list falls back to
        // its no-data view.
        assertTrue(backend.store.table("cameras").isEmpty());
        assertTrue(backend.store.table("camera_users").isEmpty());
        waitFor(() -> list.findViewById(R.id.tv_base_nodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void onlyTheCreatorMayDelete() throws Exception {
        project();
        String id = addCamera(a, "大门", b);
        RealTimeMonitorListActivity list = openMonitoring("13900000002");
        // A long press by a viewer must open no dialog, so the latest dialog has to be the same
        // object before and after.
        Dialog before = ShadowDialog.getLatestDialog();
        longPress(list);
        assertSame(before, ShadowDialog.getLatestDialog());
        // The backend refuses the same delete when the viewer calls it directly, and the camera
        // row stays in the store.
        assertEquals("4207", call(b, "GET", "/deleteCameraByCameraId/" + id, null).getString("errcode"));
        assertEquals(1, backend.store.table("cameras").size());
    }

    @Test
    public void viewersAreChosenFromTheProjectAndTheCreatorChangesThem() throws Exception {
        project();
        String id = addCamera(a, "大门", b);
        // Naming a viewer outside the project, here a freshly registered user, is refused with its
        // own error code.
        assertEquals("4001", call(a, "POST", "/addCamera", body("侧门", register("13900000009", "外人", "pw"))).getString("errcode"));
        // Only the creator may change viewers. A member who is no viewer sees neither the list
        // entry nor the camera fetched by id.
        assertEquals("4207", call(b, "PUT", "/updateCamera", "{\"camera_id\":\"" + id + "\",\"userIds\":[" + c + "]}").getString("errcode"));
        assertEquals("[]", call(c, "GET", "/getCamerasByUserId?project_group_id=" + pg, null).getJSONObject("msg").getJSONArray("cameras").toString());
        assertEquals("4202", call(c, "GET", "/getCameraByCameraId?camera_id=" + id, null).getString("errcode"));

        RealTimeMonitorListActivity list = openMonitoring("13900000001");
        clickItem(list, R.id.xlv_real_time_monitor_list, 1);
        MonitorPalyActivity play = next(list, MonitorPalyActivity.class);
        // The button's text is set once the camera's details have loaded.
        waitFor(() -> "修改共享".equals(text(play, R.id.tv_base_right1)));
        click(play, R.id.tv_base_right1);
        SelectMonitorUserActivity pick = next(play, SelectMonitorUserActivity.class);
        waitFor(() -> ((ListView) pick.findViewById(R.id.xlv_base)).getAdapter() != null);
        clickItem(pick, R.id.xlv_base, 1);   // 李四 off
        clickItem(pick, R.id.xlv_base, 2);   // 王五 on
        click(pick, R.id.tv_base_right1);
        returnResult(play, pick);
        waitFor(() -> "保存成功".equals(lastToast()));
        // After saving, the share line lists 王五 alone. The backend now shows him the camera and
        // refuses it to 李四.
        assertEquals("共享用户：王五", text(play, R.id.tv_monitor_paly_share));
        assertEquals("大门", call(c, "GET", "/getCamerasByUserId?project_group_id=" + pg, null)
                .getJSONObject("msg").getJSONArray("cameras").getJSONObject(0).getString("comment"));
        assertEquals("4202", call(b, "GET", "/getCameraByCameraId?camera_id=" + id, null).getString("errcode"));
    }

    @Test
    public void deviceErrorsAreShown() throws Exception {
        project();
        RealTimeMonitorListActivity list = openMonitoring("13900000001");
        click(list, R.id.iv_base_right1);
        AddMonitorMachineActivity add = next(list, AddMonitorMachineActivity.class);
        // The empty address is rejected by the form itself: the toast is read right after the
        // click, with no wait.
        fill(add, "", "8000", "1", "12345");
        click(add, R.id.bt_ok);
        assertEquals("连接地址不能为空", lastToast());
        // Port 70000 lies above 65535, the largest TCP port, and the expected toast reports a
        // failed connection. The later attempts use channel 20 and password 54321 where the others
        // use 12345.
        attempt(add, "10.0.0.9", "70000", "1", "12345", "连接设备失败");
        attempt(add, "10.0.0.9", "8000", "20", "12345", "通道号超出设备通道数");
        attempt(add, "10.0.0.9", "8000", "1", "54321", "用户名或密码错误");
        // None of the failed attempts leaves a camera in the store.
        assertTrue(backend.store.table("cameras").isEmpty());
    }

    // --- helpers ---

    private RealTimeMonitorListActivity openMonitoring(String phone) throws Exception {
        MainActivity main = login(phone, "pw");
        // Waits until login has stored pg as the current project and the more tab exists, so the
        // list opened below belongs to pg.
        waitFor(() -> pg.equals(SpUtils.getInstance(main).get("project_group_id", null)) && main.findViewById(R.id.rl_more) != null);
        click(main, R.id.rl_more);
        ManagementActivity more = next(main, ManagementActivity.class);
        click(more, R.id.iv_monitoring);
        RealTimeMonitorListActivity list = next(more, RealTimeMonitorListActivity.class);
        // Either an adapter or the visible no-data view ends the wait, so the helper serves users
        // with or without cameras.
        waitFor(() -> ((ListView) list.findViewById(R.id.xlv_real_time_monitor_list)).getAdapter() != null
                || list.findViewById(R.id.tv_base_nodata).getVisibility() == View.VISIBLE);
        return list;
    }

    /** Fills the add form (serial, remark and device user are fixed) and taps into the password field. */
    private static void fill(Activity add, String ip, String port, String channel, String password) {
        type(add, R.id.et_ip_add_monitor_machine, ip);
        type(add, R.id.et_port_add_monitor_machine, port);
        type(add, R.id.et_channel_add_monitor_machine, channel);
        type(add, R.id.et_serial_add_monitor_machine, "DS-2CD001");
        type(add, R.id.et_remarks_add_monitor_machine, "大门");
        type(add, R.id.et_user_name_add_monitor_machine, "admin");
        type(add, R.id.et_password_add_monitor_machine, password);
        View pw = add.findViewById(R.id.et_password_add_monitor_machine);
        pw.requestFocus();
        shadowOf(add).setCurrentFocus(pw);   // Robolectric's activity reports focus only as set here
    }

    private void attempt(AddMonitorMachineActivity add, String ip, String port, String channel, String password, String toast) throws Exception {
        fill(add, ip, port, channel, password);
        click(add, R.id.bt_ok);
        // The add screen stays open after each failed attempt, so the next call refills the same
        // form.
        waitFor(() -> toast.equals(lastToast()));
    }

    private static void longPress(RealTimeMonitorListActivity list) {
        ListView lv = (ListView) list.findViewById(R.id.xlv_real_time_monitor_list);
        // Calls the list's long-click listener directly for row 1, the first camera as the other
        // tests count it. It then idles the main looper so the dialog the listener posts is
        // showing before the caller looks.
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(1, null, lv), 1, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static List<String> names(RealTimeMonitorListActivity list) {
        return names((ListView) list.findViewById(R.id.xlv_real_time_monitor_list), R.id.tv_name_item_real_time_monitor);
    }

    private static List<String> names(ListView lv, int textId) {
        List<String> out = new ArrayList<String>();
        // Reads the rows between headers and footers, and a null adapter gives an empty list. With
        // one header, one camera and one footer, the count is 3 and only index 1 is read. The
        // ListView's adapter counts headers too, so the index lines up.
        for (int i = lv.getHeaderViewsCount(); lv.getAdapter() != null && i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(textId)).getText().toString());
        }
        return out;
    }

    private static String itemText(RealTimeMonitorListActivity list, int id) {
        ListView lv = (ListView) list.findViewById(R.id.xlv_real_time_monitor_list);
        // Builds row 1, the first camera, afresh through getView and reads one of its TextViews.
        return ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(id)).getText().toString();
    }

    private static boolean shows(View v, String text) {
        // Searches the view tree depth-first for a TextView whose whole text equals the given one;
        // it is used to find the dialog's message.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (shows(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private String body(String comment, String... viewers) {
        // Fixed device fields with channel 3. Viewers are joined as bare JSON values, so they must
        // be the numeric ids register returns.
        return "{\"link_address\":\"192.168.1.64\",\"port_number\":\"8000\",\"channel_id\":\"3\",\"network_protocol\":\"2\","
                + "\"camera_serial\":\"DS-2CD001\",\"comment\":\"" + comment + "\",\"username\":\"admin\",\"password\":\"12345\","
                + "\"project_group_id\":\"" + pg + "\",\"userIds\":[" + String.join(",", viewers) + "]}";
    }

    /** A camera added by a member over HTTP, as the add screen posts it. */
    private String addCamera(String by, String comment, String... viewers) throws Exception {
        JSONObject r = call(by, "POST", "/addCamera", body(comment, viewers));
        // The whole response is the failure message, so a refused add shows its error code.
        assertEquals(r.toString(), "200", r.getString("errcode"));
        return r.getJSONObject("msg").getString("camera_id");
    }

    private JSONObject call(String userId, String method, String path, String body) throws Exception {
        // Takes the user first, the same order as backendRequest.
        return backendRequest(userId, method, path, body);
    }
}
