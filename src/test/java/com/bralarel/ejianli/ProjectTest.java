/*
 * Robolectric tests that drive the project screens and then check what the test backend stores.
 * Most tests put users, projects, memberships, friendships and tasks straight into backend.store
 * through register, createProject and the small insert helpers, log in, and then work through the
 * UI. The final test instead calls backend routes through call and compares errcodes. Pages inside
 * MainActivity are fragments found with pager. Child activities come from next or nextController,
 * and their results go back with returnResult. The current project is read from SpUtils under
 * project_group_id.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.details.MyPager;
import com.bralarel.ejianli.base.details.ProjectPager;
import com.bralarel.ejianli.ui.ProjectAddFromAddressBookActivity;
import com.bralarel.ejianli.ui.ProjectAddPersonnelActivity;
import com.bralarel.ejianli.ui.ProjectCreateActivity;
import com.bralarel.ejianli.ui.ProjectDetailsActivity;
import com.bralarel.ejianli.ui.ProjectHandOverActivity;
import com.bralarel.ejianli.ui.ProjectListActivity;
import com.bralarel.ejianli.ui.ProjectPersonnelActivity;
import com.bralarel.ejianli.ui.ProjectSelectCityActivity;
import com.bralarel.ejianli.ui.ProjectSelectCountryActivity;
import com.bralarel.ejianli.ui.ProjectSelectStateActivity;
import com.bralarel.ejianli.ui.personnel.center.MyApplicationApplyActivity;
import com.bralarel.ejianli.ui.personnel.center.MyApprovalActivity;
import com.bralarel.ejianli.ui.personnel.center.MyApprovalDetailsActivity;
import com.bralarel.ejianli.ui.personnel.center.ProjectApplyActivity;
import com.bralarel.ejianli.ui.personnel.center.ProjectSelectActivity;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.Util;
import com.bralarel.ejianli.view.MainViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Project jobs: create, list and switch, details and members, add, remove and hand over, apply, approve. */
public class ProjectTest extends AppTestBase {

    /**
     * The password shared by every user these tests register.
     */
    private static final String PW = "pw1234";

    @Test
    public void createProjectWithAreaPickers() throws Exception {
        // register returns the new user's id, which is compared below with user_id columns.
        String me = register("13700000001", "张三", PW);
        MainActivity main = login("13700000001", PW);
        ProjectPager home = pager(main, ProjectPager.class);
        // A user with no project sees the empty-state panel, which holds the create button.
        waitFor(() -> view(home, R.id.ll_no_project).getVisibility() == View.VISIBLE);
        view(home, R.id.bt_create_project).performClick();
        ProjectCreateActivity create = next(main, ProjectCreateActivity.class);
        type(create, R.id.et_user_name, "江北大桥");
        type(create, R.id.et_project_brief, "跨江大桥监理");
        type(create, R.id.et_zip_code, "430000");
        type(create, R.id.et_address1, "沿江大道1号");
        // Rows 0, 0 and 1 of the country, province and city pickers give the three names checked
        // next. The pickers have to be used in this order, because a province cannot be chosen
        // before a country, as a later test shows.
        pick(create, R.id.ll_area, ProjectSelectCountryActivity.class, 0);
        pick(create, R.id.ll_state, ProjectSelectStateActivity.class, 0);
        pick(create, R.id.ll_city, ProjectSelectCityActivity.class, 1);
        assertEquals("中国 湖北 宜昌", text(create, R.id.tv_area) + " " + text(create, R.id.tv_state) + " " + text(create, R.id.tv_city));
        // tv_base_right1 submits the form. The screen finishes once the project is saved.
        click(create, R.id.tv_base_right1);
        waitFor(create::isFinishing);
        Map<String, Object> p = backend.store.find("projects", "name", "江北大桥");
        assertEquals("宜昌", p.get("city_name"));
        assertEquals("430000", p.get("zip_code"));
        // The creator is stored as a member of the new project.
        assertEquals(me, backend.store.find("project_members", "project_group_id", p.get("project_group_id")).get("user_id"));
        // Once the result is handed back, the home page shows the new project and saves its id as
        // the current project.
        returnResult(main, create);
        waitFor(() -> "江北大桥".equals(text(home, R.id.tv_title)));
        assertEquals(p.get("project_group_id"), SpUtils.getInstance(main).getString("project_group_id", ""));
    }

    @Test
    public void listMyProjectsAndSwitch() throws Exception {
        String me = register("13700000001", "张三", PW);
        String other = register("13700000002", "李四", PW);
        // The first user listed for createProject becomes the admin, which the permission test at
        // the end relies on. Here the test user is admin of the first project and only a member of
        // the second.
        createProject("一号工地", me);
        String second = createProject("二号工地", other, me);
        // One task in the second project names the test user as executor. The job counter should
        // show "1" once that project is current.
        task(second, me);
        MainActivity main = login("13700000001", PW);
        ProjectPager home = pager(main, ProjectPager.class);
        MyPager my = pager(main, MyPager.class);
        // The approval entry shows while the user's own project is current.
        waitFor(() -> "一号工地".equals(text(home, R.id.tv_title)) && view(my, R.id.ll_project_approval).getVisibility() == View.VISIBLE);
        view(home, R.id.rl_menu).performClick();
        ProjectListActivity list = next(main, ProjectListActivity.class);
        waitFor(() -> ((ListView) list.findViewById(R.id.xlv_menu_left)).getAdapter() != null);
        // List position 2 selects the second project, as the title and the stored id below
        // confirm.
        clickItem(list, R.id.xlv_menu_left, 2);
        returnResult(main, list);
        assertEquals("二号工地", text(home, R.id.tv_title));
        assertEquals(second, SpUtils.getInstance(main).getString("project_group_id", ""));
        // The approval entry is hidden again, because the user is not admin of the second project.
        assertEquals(View.GONE, view(my, R.id.ll_project_approval).getVisibility());
        waitFor(() -> main.findViewById(R.id.tv_number_job) != null && "1".equals(((TextView) main.findViewById(R.id.tv_number_job)).getText().toString()));
    }

    @Test
    public void projectDetailsAndPinyinSortedMembers() throws Exception {
        String me = register("13700000001", "张三", PW);
        String wang = register("13700000002", "王五", PW);
        String li = register("13700000003", "李四", PW);
        String pid = createProject("一号工地", me, wang, li);
        Map<String, Object> p = backend.store.find("projects", "project_group_id", pid);
        // The map returned by find is changed in place, so the stored project gains these fields
        // before login. City 101 is expected to show as "中国 湖北 武汉".
        p.put("city_id", "101");
        p.put("brief", "主体施工");
        p.put("address1", "光谷大道");
        MainActivity main = login("13700000001", PW);
        ProjectPager home = pager(main, ProjectPager.class);
        waitFor(() -> "一号工地".equals(text(home, R.id.tv_title)));
        view(home, R.id.tv_title).performClick();
        ProjectDetailsActivity details = next(main, ProjectDetailsActivity.class);
        // The member count includes the admin, so all three users are counted.
        waitFor(() -> "3".equals(text(details, R.id.tv_person_number)));
        assertEquals("中国 湖北 武汉 光谷大道", text(details, R.id.tv_project_address));
        assertEquals("主体施工", text(details, R.id.tv_project_brief));
        ProjectPersonnelActivity personnel = openPersonnel(main, home);
        // The admin is listed apart from the others. Common members are sorted by pinyin, so 李四
        // (L) comes before 王五 (W), with the catalog letters L and W.
        assertEquals("[张三]", names(personnel, R.id.slv_administrator, R.id.tv_name).toString());
        assertEquals("[李四, 王五]", names(personnel, R.id.lv_common, R.id.tv_name).toString());
        assertEquals("[L, W]", names(personnel, R.id.lv_common, R.id.tv_catalog).toString());
        // The admin sees the "+" action on the personnel screen.
        assertEquals(View.VISIBLE, personnel.findViewById(R.id.iv_base_right1).getVisibility());
    }

    @Test
    public void adminAddsMembersByPhoneAndFromAddressBook() throws Exception {
        String me = register("13700000001", "张三", PW);
        String li = register("13700000002", "李四", PW);
        String wang = register("13700000003", "王五", PW);
        String pid = createProject("一号工地", me);
        // Both users are the admin's friends, so the address book can offer them.
        friends(me, li);
        friends(me, wang);
        MainActivity main = login("13700000001", PW);
        ProjectPersonnelActivity personnel = openPersonnel(main, pager(main, ProjectPager.class));
        menu(personnel, R.string.from_project);
        ProjectAddPersonnelActivity add = next(personnel, ProjectAddPersonnelActivity.class);
        // Adds a member by phone search, then confirms in the dialog that clicking the result
        // opens.
        type(add, R.id.et, "13700000002");
        click(add, R.id.iv_find);
        waitFor(() -> add.findViewById(R.id.ll_personnel).getVisibility() == View.VISIBLE);
        assertEquals("李四", text(add, R.id.tv_name));
        click(add, R.id.ll_personnel);
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_add).performClick();
        waitFor(add::isFinishing);
        returnResult(personnel, add);
        waitFor(() -> "[李四]".equals(names(personnel, R.id.lv_common, R.id.tv_name).toString()));

        menu(personnel, R.string.from_address_book);
        ProjectAddFromAddressBookActivity book = next(personnel, ProjectAddFromAddressBookActivity.class);
        // Only 王五 is offered, although both users are friends, because 李四 has just joined.
        waitFor(() -> "[王五]".equals(names(book, R.id.lv_address_book_friends, R.id.tv_name).toString()));
        clickItem(book, R.id.lv_address_book_friends, 0);
        click(book, R.id.tv_base_right1);
        waitFor(book::isFinishing);
        returnResult(personnel, book);
        waitFor(() -> "[李四, 王五]".equals(names(personnel, R.id.lv_common, R.id.tv_name).toString()));
        // Members added this way are not admins.
        assertEquals("0", String.valueOf(member(pid, wang).get("admin")));
    }

    @Test
    public void adminRemovesMemberAndHandsOver() throws Exception {
        String me = register("13700000001", "张三", PW);
        String li = register("13700000002", "李四", PW);
        String wang = register("13700000003", "王五", PW);
        String pid = createProject("一号工地", me, li, wang);
        MainActivity main = login("13700000001", PW);
        ProjectPager home = pager(main, ProjectPager.class);
        MyPager my = pager(main, MyPager.class);
        ProjectPersonnelActivity personnel = openPersonnel(main, home);
        // Row 0 of the common list is 李四, because of the pinyin order. Deleting removes that
        // membership.
        rowView(personnel, R.id.lv_common, 0).findViewById(R.id.tv_right_operte).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.tv_delte).performClick();
        waitFor(() -> "[王五]".equals(names(personnel, R.id.lv_common, R.id.tv_name).toString()));
        assertNull(member(pid, li));

        // The operation on the admin's own row opens the hand-over screen, which lists the
        // remaining member.
        rowView(personnel, R.id.slv_administrator, 0).findViewById(R.id.tv_right_operte).performClick();
        ProjectHandOverActivity handOver = next(personnel, ProjectHandOverActivity.class);
        waitFor(() -> "[王五]".equals(names(handOver, R.id.lv_hand_over, R.id.tv_name).toString()));
        clickItem(handOver, R.id.lv_hand_over, 0);
        clickInDialog(handOver.getString(R.string.ok));
        waitFor(handOver::isFinishing);
        // Handing over swaps the admin flags.
        assertEquals("1", String.valueOf(member(pid, wang).get("admin")));
        assertEquals("0", String.valueOf(member(pid, me).get("admin")));
        returnResult(personnel, handOver);
        waitFor(() -> "[王五]".equals(names(personnel, R.id.slv_administrator, R.id.tv_name).toString()));
        // The former admin loses the "+" action.
        assertEquals(View.GONE, personnel.findViewById(R.id.iv_base_right1).getVisibility());
        // Going back hands the change to MainActivity, so the current project's cached admin flag
        // and the approval entry update too.
        personnel.onBackPressed();
        returnResult(main, personnel);
        assertEquals(0, Util.getCurrentProject(main).admin);
        assertEquals(View.GONE, view(my, R.id.ll_project_approval).getVisibility());
    }

    @Test
    public void applyToJoinThenAdminApprovesAndApplicantSeesProject() throws Exception {
        String admin = register("13700000001", "张三", PW);
        String applicant = register("13700000002", "李四", PW);
        String pid = createProject("一号工地", admin);
        // A second project makes sure the search for "一号" really filters the list.
        createProject("二号工地", admin);

        MainActivity main = login("13700000002", PW);
        ProjectPager home = pager(main, ProjectPager.class);
        waitFor(() -> view(home, R.id.ll_no_project).getVisibility() == View.VISIBLE);
        view(pager(main, MyPager.class), R.id.ll_project_apply).performClick();
        // The controller is kept so the list can be paused and resumed, which reloads it with the
        // new application.
        ActivityController<MyApplicationApplyActivity> applys = nextController(main, MyApplicationApplyActivity.class);
        click(applys.get(), R.id.iv_base_right1);
        ProjectApplyActivity apply = next(applys.get(), ProjectApplyActivity.class);
        click(apply, R.id.ll_select_project);
        ProjectSelectActivity select = next(apply, ProjectSelectActivity.class);
        type(select, R.id.et, "一号");
        click(select, R.id.iv_find);
        waitFor(() -> ((ListView) select.findViewById(R.id.lv)).getAdapter() != null);
        assertEquals("[一号工地]", names(select, R.id.lv, R.id.tv_project_name).toString());
        clickItem(select, R.id.lv, 0);
        returnResult(apply, select);
        assertEquals("一号工地", text(apply, R.id.tv_project_name));
        click(apply, R.id.bt_ok);
        waitFor(apply::isFinishing);
        applys.pause().resume();
        waitFor(() -> names(applys.get(), R.id.xlv_base, R.id.tv_state).size() == 1);
        // The new application shows as pending.
        assertEquals("[待审批]", names(applys.get(), R.id.xlv_base, R.id.tv_state).toString());

        // Logs in as the admin in the same run to approve the request.
        MainActivity adminMain = login("13700000001", PW);
        MyPager my = pager(adminMain, MyPager.class);
        waitFor(() -> view(my, R.id.ll_project_approval).getVisibility() == View.VISIBLE);
        view(my, R.id.ll_project_approval).performClick();
        MyApprovalActivity approvals = next(adminMain, MyApprovalActivity.class);
        // Waits until the pending tab has loaded and the third tab's view exists.
        waitFor(() -> tab(approvals, 0) != null && tab(approvals, 0).getAdapter() != null && tab(approvals, 2) != null);
        assertEquals("[申请人:李四]", names(tab(approvals, 0), R.id.tv_applicant).toString());
        tab(approvals, 0).performItemClick(null, 1, 0);
        MyApprovalDetailsActivity details = next(approvals, MyApprovalDetailsActivity.class);
        waitFor(() -> details.findViewById(R.id.ll_pending).getVisibility() == View.VISIBLE);
        assertEquals("一号工地", text(details, R.id.tv_project_name));
        click(details, R.id.bt_adopt);
        waitFor(details::isFinishing);
        returnResult(approvals, details);
        // After approval the application leaves the pending tab (index 0) and shows in tab 2, and
        // the applicant becomes a member.
        waitFor(() -> names(tab(approvals, 2), R.id.tv_applicant).size() == 1 && names(tab(approvals, 0), R.id.tv_applicant).isEmpty());
        assertNotNull(member(pid, applicant));

        // Logging the applicant in again shows the approved project as current.
        MainActivity again = login("13700000002", PW);
        ProjectPager newHome = pager(again, ProjectPager.class);
        waitFor(() -> "一号工地".equals(text(newHome, R.id.tv_title)));
    }

    @Test
    public void createNeedsAreaFirstAndMembersSeeNoAdminActions() throws Exception {
        String admin = register("13700000001", "张三", PW);
        String li = register("13700000002", "李四", PW);
        createProject("一号工地", admin, li);
        MainActivity main = login("13700000002", PW);
        ProjectPager home = pager(main, ProjectPager.class);
        ProjectPersonnelActivity personnel = openPersonnel(main, home);
        // A plain member gets no "+" action, no operation view in member rows and no approval
        // entry.
        assertEquals(View.GONE, personnel.findViewById(R.id.iv_base_right1).getVisibility());
        assertNull(rowView(personnel, R.id.lv_common, 0).findViewById(R.id.tv_right_operte));
        assertEquals(View.GONE, view(pager(main, MyPager.class), R.id.ll_project_approval).getVisibility());

        view(home, R.id.rl_menu).performClick();
        ProjectListActivity list = next(main, ProjectListActivity.class);
        click(list, R.id.bt_menu_left_create_project);
        ProjectCreateActivity create = next(list, ProjectCreateActivity.class);
        // Choosing a province before a country shows a toast naming the country/region field and
        // starts no picker.
        click(create, R.id.ll_state);
        assertTrue(lastToast().contains("国家/地区"));
        assertNull(shadowOf(create).getNextStartedActivity());
        type(create, R.id.et_user_name, "三号工地");
        // Saving without an area is refused with the same hint, and the form stays open.
        click(create, R.id.tv_base_right1);
        assertTrue(lastToast().contains("国家/地区"));
        assertFalse(create.isFinishing());
    }

    /** The rules the screens rest on, as the backend keeps them. */
    @Test
    public void adminOnlyActionsAndApprovalStates() throws Exception {
        String admin = register("13700000001", "张三", PW);
        String member = register("13700000002", "李四", PW);
        String outsider = register("13700000003", "王五", PW);
        String pid = createProject("一号工地", admin, member);
        // The JSON fragment naming the project, reused in the bodies below.
        String pg = "\"project_group_id\":\"" + pid + "\"";
        // A member gets the same errcode for each admin-only action: invite, remove and transfer.
        assertEquals("4202", call("POST", "/project/inviteUsers", member, "{\"users\":[\"" + outsider + "\"]," + pg + "}"));
        assertEquals("4202", call("DELETE", "/project/removeUser?user_id=" + admin + "&project_group_id=" + pid, member, null));
        assertEquals("4202", call("PUT", "/project/transferAdmin", member, "{\"user_id\":\"" + member + "\"," + pg + "}"));
        // The admin removing itself gets a different errcode.
        assertEquals("4207", call("DELETE", "/project/removeUser?user_id=" + admin + "&project_group_id=" + pid, admin, null));
        // Inviting someone who is already a member is refused.
        assertEquals("4104", call("POST", "/project/inviteUsers", admin, "{\"users\":[\"" + member + "\"]," + pg + "}"));
        // An outsider reading the project gets the same errcode as a member doing admin actions,
        // and an unknown project id gets its own code.
        assertEquals("4202", call("GET", "/projectGroup/" + pid, outsider, null));
        assertEquals("4201", call("GET", "/projectGroup/9", admin, null));
        // Project creation is refused for an empty name and for an unknown city. An unknown
        // country is refused even without a token.
        assertEquals("4002", call("POST", "/projectGroup", admin, "{\"name\":\"\",\"city_id\":\"101\"}"));
        assertEquals("4001", call("POST", "/projectGroup", admin, "{\"name\":\"x\",\"city_id\":\"999\"}"));
        assertEquals("4001", call("GET", "/open/provinces?country_id=99", null, null));

        // A member applying to its own project gets 210. An outsider's first application succeeds,
        // and a repeat while it is pending gets 210.
        assertEquals("210", call("POST", "/project/applyJoin", member, "{" + pg + "}"));
        assertEquals("200", call("POST", "/project/applyJoin", outsider, "{" + pg + "}"));
        assertEquals("210", call("POST", "/project/applyJoin", outsider, "{" + pg + "}"));
        // The application's id is read from the store to build the decision request.
        Object applyId = backend.store.find("project_applys", "user_id", outsider).get("user_project_id");
        String decide = "{\"user_project_id\":\"" + applyId + "\",\"is_agree\":\"0\"}";
        // Only the admin may decide. With is_agree "0" the application is stored with status 3 and
        // the outsider does not join.
        assertEquals("4202", call("PUT", "/project/approveUser", member, decide));
        assertEquals("200", call("PUT", "/project/approveUser", admin, decide));
        assertEquals(3, backend.store.find("project_applys", "user_project_id", applyId).get("status"));
        assertNull(member(pid, outsider));
        // An application that has already been decided cannot be decided again. After the refusal
        // the outsider may apply anew.
        assertEquals("4207", call("PUT", "/project/approveUser", admin, decide.replace("\"0\"", "\"1\"")));
        assertEquals("200", call("POST", "/project/applyJoin", outsider, "{" + pg + "}"));
    }

    // ---- helpers ----

    /** The membership row of a user in a project, or null. */
    private Map<String, Object> member(Object pid, Object userId) {
        // Ids are compared as strings, so a row matches whether user_id was stored as a number or
        // as text.
        for (Map<String, Object> m : backend.store.where("project_members", "project_group_id", pid)) {
            if (String.valueOf(userId).equals(String.valueOf(m.get("user_id")))) return m;
        }
        return null;
    }

    private void friends(String a, String b) {
        // insert creates a row under the given id key. The fields are then put into the returned
        // map.
        Map<String, Object> f = backend.store.insert("friendships", "id");
        f.put("user_id", a);
        f.put("friend_id", b);
    }

    private void task(String pid, String executor) {
        // A minimal task row holding only the project and the executor, enough for the job
        // counter.
        Map<String, Object> t = backend.store.insert("sm_tasks", "task_id");
        t.put("project_group_id", pid);
        t.put("executor_id", executor);
    }

    /** errcode of a request made as the given user (null: without a token). */
    private String call(String method, String path, String userId, String json) throws Exception {
        // backendRequest's JSON answer is reduced to its errcode, kept as a string.
        return backendRequest(userId, method, path, json).getString("errcode");
    }

    private static <T extends Fragment> T pager(MainActivity main, Class<T> type) {
        // Returns the first attached fragment of the wanted type, and fails the test if none is
        // found.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static View view(Fragment f, int id) {
        // Only usable once the fragment's view has been created.
        return f.getView().findViewById(id);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    private ProjectPersonnelActivity openPersonnel(MainActivity main, ProjectPager home) throws Exception {
        // The members icon shows once the current project has loaded. The list adapter is awaited
        // before the screen is returned.
        waitFor(() -> view(home, R.id.iv_right).getVisibility() == View.VISIBLE);
        view(home, R.id.iv_right).performClick();
        ProjectPersonnelActivity personnel = next(main, ProjectPersonnelActivity.class);
        waitFor(() -> ((ListView) personnel.findViewById(R.id.lv_common)).getAdapter() != null);
        return personnel;
    }

    /** Opens the personnel screen's "+" menu and picks an entry. */
    private static void menu(ProjectPersonnelActivity personnel, int entry) {
        click(personnel, R.id.iv_base_right1);
        // The menu is the latest popup window. Each entry whose text equals the wanted string is
        // clicked.
        ViewGroup items = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            TextView tv = (TextView) items.getChildAt(i);
            if (tv.getText().toString().equals(personnel.getString(entry))) tv.performClick();
        }
        // Runs the work the click posted to the main looper before the caller takes the next
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks row `row` in the area picker that a click on `field` opens, and hands the choice back. */
    private <T extends Activity> void pick(ProjectCreateActivity create, int field, Class<T> type, int row) throws Exception {
        click(create, field);
        T picker = next(create, type);
        // Waits for the picker's list before clicking a row, then hands the choice back to the
        // create screen.
        waitFor(() -> ((ListView) picker.findViewById(R.id.lv_project_select_area)).getAdapter() != null);
        clickItem(picker, R.id.lv_project_select_area, row);
        returnResult(create, picker);
    }

    private static View rowView(Activity a, int listId, int position) {
        ListView lv = (ListView) a.findViewById(listId);
        // Builds a fresh row view from the adapter, with no view to reuse, so it shows the
        // adapter's data and not a row on screen.
        return lv.getAdapter().getView(position, null, lv);
    }

    /** The text of view `id` in each data row of a list. */
    private static List<String> names(Activity a, int listId, int id) {
        return names((ListView) a.findViewById(listId), id);
    }

    private static List<String> names(ListView lv, int id) {
        List<String> out = new ArrayList<String>();
        if (lv == null || lv.getAdapter() == null) return out;
        // The adapter's count includes header and footer rows, so they are skipped. Example: 1
        // header, 1 footer and a count of 5 give positions 1 to 3.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static ListView tab(MyApprovalActivity a, int index) {
        // Takes the fragment for a tab from the pager's adapter. Returns null until that fragment
        // has a view, so callers wait until it does.
        Fragment f = ((android.support.v4.app.FragmentPagerAdapter) ((MainViewPager) a.findViewById(R.id.vp)).getAdapter()).getItem(index);
        return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.xlv_base);
    }

    /** Like next(), but keeps the controller so that the screen can be paused and resumed. */
    private static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        // setup brings the activity up to resumed. Idling the main looper then runs its posted
        // work.
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }
}
