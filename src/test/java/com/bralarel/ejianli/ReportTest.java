/*
 * Drives the report screens, progress tasks and shared chat cards through the app's screens and
 * through direct backend calls. Every test first calls twoMembers, which registers an admin and a
 * member and creates a project with both of them in it. Rows are then seeded straight into
 * backend.store or written through the screens. The screens are walked with login, openMore,
 * openReports, next and waitFor. The year and month fields are read from the clock, so every
 * expectation follows the current date. sendCards logs the sender in to chat, sends and logs out
 * before the receiver logs in, so the receiver's conversation already holds the cards.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.base.project.MonthReportActivity;
import com.bralarel.ejianli.addresslist.ChatActivity2;
import com.bralarel.ejianli.base.project.MonthWeekDayReportActivity;
import com.bralarel.ejianli.base.project.Schedules;
import com.bralarel.ejianli.base.project.SchedulesDetail;
import com.bralarel.ejianli.base.project.SchedulesPhoto;
import com.bralarel.ejianli.base.project.ShareNoticeTask;
import com.bralarel.ejianli.base.project.ShowBigImage;
import com.bralarel.ejianli.base.project.historydata.ShareDetail;
import com.bralarel.ejianli.base.project.historydata.SharePeople;
import com.bralarel.ejianli.ui.ManagementActivity;
import com.bralarel.ejianli.ui.NoticeDetailsPhoto;
import com.bralarel.ejianli.view.MainViewPager;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import org.junit.Test;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Report jobs (month/week/day reports by year, written and verified; progress tasks, shared cards) and their rules. */
public class ReportTest extends AppTestBase {

    /**
     * Ids returned by register and createProject; every test sets them through twoMembers before
     * using them.
     */
    private String admin, member, project;
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * Calendar.MONTH counts from 0, so the +1 gives the 1-based month that the report rows store
     * and the month list counts.
     */
    private final int month = Calendar.getInstance().get(Calendar.MONTH) + 1;

    /**
     * The admin is registered first and passed first to createProject. The ids land in fields that
     * the helpers written, schedule and notice read.
     */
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
        // The month tab lists only months up to the current one, so in the fifth month the list
        // has 5 rows.
        assertEquals(month, months.getAdapter().getCount());
        // Rows are 0-based, so the current month is at index month - 1.
        clickRow(months, month - 1);
        MonthReportActivity report = next(reports, MonthReportActivity.class);
        waitFor(() -> text(report, R.id.tv_report_status).equals("未填写"));
        type(report, R.id.et_report_content, "主体结构完成");
        click(report, R.id.tv_base_right1);
        waitFor(() -> "待审核".equals(text(report, R.id.tv_report_status)));
        // The report is looked up by project alone, which works because this is the only report in
        // the store.
        Map<String, Object> row = backend.store.find("reports", "project_group_id", project);
        assertEquals("主体结构完成", row.get("content"));
        // The month is kept as text, so the int is turned into a string before comparing.
        assertEquals("" + month, row.get("month"));
        assertEquals("0", row.get("is_verified"));
        assertEquals(View.GONE, report.findViewById(R.id.bt_report_verify).getVisibility());   // only the admin verifies
    }

    @Test
    public void adminVerifiesAndTheReportLocks() throws Exception {
        twoMembers();
        // Seeds a month report (type "2") that the member wrote and that is not yet verified. The
        // same map is read again after the verify click.
        Map<String, Object> row = written("2", null, null);
        MonthWeekDayReportActivity reports = openReports("13900000001");
        ListView months = list(reports, 0, R.id.lv_month);
        // Builds the current month's cell straight from the adapter to check the status icon
        // before opening it.
        View cell = months.getAdapter().getView(month - 1, null, months);
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_status_month).getVisibility());
        clickRow(months, month - 1);
        MonthReportActivity report = next(reports, MonthReportActivity.class);
        waitFor(() -> "待审核".equals(text(report, R.id.tv_report_status)));
        assertEquals("已写内容", text(report, R.id.et_report_content));
        click(report, R.id.bt_report_verify);
        waitFor(() -> "已审核".equals(text(report, R.id.tv_report_status)));
        // The map that written returned is the stored row itself, so it shows the verification
        // that the screen caused.
        assertEquals("1", row.get("is_verified"));
        assertFalse(report.findViewById(R.id.et_report_content).isEnabled());
        assertEquals(View.GONE, report.findViewById(R.id.bt_report_verify).getVisibility());
    }

    @Test
    public void picksAnEarlierYearFromTheProjectsStart() throws Exception {
        twoMembers();
        Calendar start = Calendar.getInstance();
        // Calendar months are 0-based, so 5 is June. The project therefore starts on June 1 of
        // 2018, and its seconds are stored as start_time.
        start.set(2018, 5, 1);
        backend.store.find("projects", "project_group_id", project).put("start_time", start.getTimeInMillis() / 1000);
        MonthWeekDayReportActivity reports = openReports("13900000002");
        click(reports, R.id.tv_year);
        PopupWindow pw = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView years = (ListView) pw.getContentView();
        // The years from 2018 through this year number year - 2017; for example, 2018 alone would
        // give 1 row.
        assertEquals(year - 2017, years.getAdapter().getCount());      // 2018 to this year
        // Row 0 is the earliest year, 2018.
        clickRow(years, 0);
        assertEquals("2018年", text(reports, R.id.tv_year));
        // A past year shows all 12 months, unlike the current year, which stops at the current
        // month.
        waitFor(() -> list(reports, 0, R.id.lv_month).getAdapter().getCount() == 12);
        ExpandableListView weeks = (ExpandableListView) list(reports, 1, R.id.elv_week);
        waitFor(() -> weeks.getAdapter() != null && weeks.getAdapter().getCount() > 12);   // 12 months, each with its weeks
        waitFor(() -> 5 == ((ViewGroup) weeks.getExpandableListAdapter().getChildView(11, 0, true, null, weeks)   // December: weeks 48 to 52,
                .findViewById(R.id.ll_week)).getChildCount());                                                        // its 31st in 2019's first
    }

    @Test
    public void theDayTabListsThisYearsMonthsAndTheDaysUpToToday() throws Exception {
        twoMembers();
        // Seeds a day report (type "3") for the 1st of this month, not yet verified, for the day
        // tab to mark.
        written("3", null, "1");
        MonthWeekDayReportActivity reports = openReports("13900000002");
        click(reports, R.id.btn_day);
        ExpandableListView months = (ExpandableListView) list(reports, 2, R.id.elv_day_report);
        // Group count equals the month number, so the day tab stops at the current month.
        assertEquals(month, months.getExpandableListAdapter().getGroupCount());
        // Expanding scrolls the list to the group, frame by frame. Frames run at a standing clock would never
        // move it (it re-posts itself forever), so here each frame waits for the clock, which moves 16 ms a frame.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        clickRow(months, month - 1);                                          // this month, the last group
        // 120 frames of 16 ms move the clock about 1.9 s, enough for the scroll to reach the group
        // and stop.
        for (int i = 0; i < 120; i++) org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        // Unpausing restores normal frame timing for the rest of the run.
        org.robolectric.shadows.ShadowChoreographer.setPaused(false);
        assertTrue(months.isGroupExpanded(month - 1));
        Calendar first = Calendar.getInstance();
        first.set(year, month - 1, 1);
        // DAY_OF_WEEK runs from 1 for Sunday, so a month whose 1st is a Wednesday (4) starts with
        // 3 blank cells. On the 10th, that gives 13 cells.
        int blanks = first.get(Calendar.DAY_OF_WEEK) - 1, today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // Child 0 of the current month group holds the day grid.
        GridView days = months.getExpandableListAdapter().getChildView(month - 1, 0, true, null, months).findViewById(R.id.gv_day);
        waitFor(() -> days.getAdapter().getCount() == blanks + today);
        // The first real day sits right after the blanks, so its position equals the number of
        // blanks.
        View cell = days.getAdapter().getView(blanks, null, days);            // the 1st, written and waiting
        assertEquals(View.VISIBLE, cell.findViewById(R.id.iv_status).getVisibility());
        cell.findViewById(R.id.ll_item).performClick();
        MonthReportActivity report = next(reports, MonthReportActivity.class);
        // The day reaches the report screen as a string extra, "1" for the 1st.
        assertEquals("1", report.getIntent().getStringExtra("day"));
        waitFor(() -> "待审核".equals(text(report, R.id.tv_report_status)));
        assertEquals("已写内容", text(report, R.id.et_report_content));
    }

    @Test
    public void aProgressTaskShowsItsPhotoAndIsSharedWithAMember() throws Exception {
        twoMembers();
        // The returned address is what the big-image screen later gets as its url extra.
        String photo = backend.saveFile("beam.png", new byte[]{1, 2, 3});
        // Month 5 and a delay of -3 in schedule() are what the detail shows as 第5月 and 延迟3天.
        Map<String, Object> task = schedule("浇筑三层楼板", photo);
        MainActivity main = login("13900000002", "pw1234");
        ManagementActivity more = openMore(main);
        more.findViewById(R.id.iv_monthly_report).performLongClick();        // the tile's long press
        Schedules tasks = next(more, Schedules.class);
        ListView rows = (ListView) tasks.findViewById(R.id.xlv_schedules);
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        clickRow(rows, 1);                                                     // under the pull header
        SchedulesDetail detail = next(tasks, SchedulesDetail.class);
        waitFor(() -> "浇筑三层楼板".equals(text(detail, R.id.tv_title_task_detail)));
        assertEquals("第5月", text(detail, R.id.tv_cycle_share));
        assertEquals("延迟3天", text(detail, R.id.tv_delay_share));
        // The task's one user name is shown followed by a space.
        assertEquals("李四 ", text(detail, R.id.tv_people_task_detail));
        assertEquals(View.GONE, detail.findViewById(R.id.tv_voice_task).getVisibility());
        click(detail, R.id.tv_phote_task);
        SchedulesPhoto photos = next(detail, SchedulesPhoto.class);
        // One photo was given to schedule(), so the grid has one cell.
        assertEquals(1, ((GridView) photos.findViewById(R.id.gv_risk_photo)).getCount());
        clickItem(photos, R.id.gv_risk_photo, 0);
        assertEquals(photo, next(photos, ShowBigImage.class).getIntent().getStringExtra("url"));

        click(detail, R.id.iv_share);
        SharePeople people = next(detail, SharePeople.class);
        ListView lv = (ListView) people.findViewById(R.id.lv_addresslist);
        // The project has exactly two members, so the picker lists two rows.
        waitFor(() -> lv.getAdapter() != null && lv.getCount() == 2);
        // Rows are matched by their text, not by position, because the list order is not fixed
        // here.
        for (int i = 0; i < 2; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            if (rowTexts(row).contains("张三")) ((CheckBox) row.findViewById(R.id.cb_isadd)).setChecked(true);
        }
        click(people, R.id.tv_next);
        ShareDetail share = next(people, ShareDetail.class);
        assertEquals("浇筑三层楼板", text(share, R.id.tv_title_share));
        click(share, R.id.tv_share);
        // The card goes to the admin's conversation, so one message there means the share was
        // sent.
        waitFor(() -> EMChatManager.getInstance().getConversation(admin).getMsgCount() == 1);
        org.json.JSONObject card = EMChatManager.getInstance().getConversation(admin).getLastMessage().getJSONObjectAttribute("car_rtf");
        assertEquals("8", card.getString("car_type"));
        // car_id carries the task's schedule_id as text.
        assertEquals(task.get("schedule_id").toString(), card.getString("car_id"));
    }

    @Test
    public void sharedCardsInTheChatOpenTheProgressTaskAndTheNoticeWithItsPictures() throws Exception {
        twoMembers();
        Map<String, Object> task = schedule("浇筑三层楼板");
        String notice = notice("钢筋验收", admin);
        // The task card is sent first and the notice card second, so bubbles 0 and 1 open them in
        // that order.
        sendCards(member, admin, card("8", task.get("schedule_id"), "浇筑三层楼板"), card("3", notice, "钢筋验收"));
        MainActivity main = login("13900000001", "pw1234");
        ChatActivity2 chat = openOnlyChat(main);
        ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        waitFor(() -> messages.getCount() == 2);
        // Bubble 0 is the task card, which opens SchedulesDetail.
        bubble(messages, 0).performClick();
        SchedulesDetail detail = next(chat, SchedulesDetail.class);
        waitFor(() -> "浇筑三层楼板".equals(text(detail, R.id.tv_title_task_detail)));
        // Bubble 1 is the notice card, which opens ShareNoticeTask instead.
        bubble(messages, 1).performClick();
        ShareNoticeTask shared = next(chat, ShareNoticeTask.class);
        waitFor(() -> "钢筋验收".equals(text(shared, R.id.no_details_text4)));
        assertEquals("未处理", text(shared, R.id.no_details_text3));
        click(shared, R.id.nd_button1);
        NoticeDetailsPhoto pictures = next(shared, NoticeDetailsPhoto.class);
        GridView grid = (GridView) pictures.findViewById(R.id.notice_details_photo_gridView1);
        // The count is read from the stored notice, so the grid is checked against what the
        // multipart post saved.
        int mimes = ((List<?>) backend.store.find("notices", "notice_id", notice).get("mimes")).size();
        waitFor(() -> grid.getCount() == mimes && mimes == 2);                // the photo and the notice sheet
    }

    @Test
    public void verifyAndUpdateRules() throws Exception {
        twoMembers();
        // Seeds a day report for the 5th of this month, used below through its report_id.
        Map<String, Object> row = written("3", null, "5");
        // The member cannot verify; only the admin call gets 200.
        assertEquals("4202", call("PUT", "/verifyReport", "{\"report_id\":\"" + row.get("report_id") + "\"}", member));
        assertEquals("200", call("PUT", "/verifyReport", "{\"report_id\":\"" + row.get("report_id") + "\"}", admin));
        // After verification, the member's update of that day report gets an error code instead of
        // success.
        assertEquals("4207", call("PUT", "/updateReport", "{\"project_group_id\":\"" + project + "\",\"type\":\"3\",\"year\":\""
                + year + "\",\"month\":\"" + month + "\",\"day\":\"5\",\"content\":\"改\"}", member));
        // A month report whose content is a single space is refused with its own code.
        assertEquals("4002", call("PUT", "/updateReport", "{\"project_group_id\":\"" + project + "\",\"type\":\"2\",\"year\":\""
                + year + "\",\"month\":\"" + month + "\",\"content\":\" \"}", member));
        String outsider = register("13900000003", "王五", "pw1234");
        // A user outside the project cannot list its reports.
        assertEquals("4202", call("GET", "/reports?type=2&year=" + year + "&project_group_id=" + project, null, outsider));
    }

    @Test
    public void progressTasksArePagedPerProjectAndShowTheirPeople() throws Exception {
        twoMembers();
        // 21 tasks with a page size of 20 leave 20 on page 1 and 1 on page 2.
        for (int i = 1; i <= 21; i++) {
            Map<String, Object> t = backend.store.insert("schedules", "schedule_id");
            t.put("project_group_id", project);
            t.put("name", "任务" + i);
            t.put("users", java.util.Arrays.asList(member));
        }
        String q = "/phoneSchedules?project_or_group=1&pageSize=20&project_group_id=" + project + "&pageIndex=";
        assertEquals(20, body("GET", q + "1", member).getJSONObject("msg").getJSONArray("schedules").length());
        // totalRecorder counts every task of the project on any page, so page 2 still reports 21.
        assertEquals(21, body("GET", q + "2", member).getJSONObject("msg").getInt("totalRecorder"));
        String id = (String) backend.store.find("schedules", "name", "任务1").get("schedule_id");
        // The task's users come back with their names, here the member's.
        assertEquals("李四", body("GET", "/scheduleResult/" + id, admin).getJSONObject("msg").getJSONObject("schedule")
                .getJSONArray("users").getJSONObject(0).getString("name"));
        // Both project members are listed under the first unit.
        assertEquals(2, body("GET", "/usersOfProjectGroup/" + project, admin).getJSONObject("msg").getJSONArray("units")
                .getJSONObject(0).getJSONArray("users").length());
        String outsider = register("13900000003", "王五", "pw1234");
        // An outsider cannot read a task result of this project.
        assertEquals("4202", body("GET", "/scheduleResult/" + id, outsider).getString("errcode"));
    }

    // --- helpers ---

    private ManagementActivity openMore(MainActivity main) throws Exception {
        // The more tile may not exist right after login, so the wait comes before the click.
        waitFor(() -> main.findViewById(R.id.rl_more) != null);
        main.findViewById(R.id.rl_more).performClick();
        return next(main, ManagementActivity.class);
    }

    /**
     * Logs in with the shared password, opens the management screen and taps the reports tile. It
     * returns once the month tab has rows.
     */
    private MonthWeekDayReportActivity openReports(String phone) throws Exception {
        ManagementActivity more = openMore(login(phone, "pw1234"));
        click(more, R.id.iv_monthly_report);
        MonthWeekDayReportActivity reports = next(more, MonthWeekDayReportActivity.class);
        waitFor(() -> list(reports, 0, R.id.lv_month).getAdapter().getCount() > 0);
        return reports;
    }

    /** A report as MonthReportActivity saves it, this year and month (of type 1 week, 2 month, 3 day). */
    private Map<String, Object> written(String type, String week, String day) {
        // insert hands back the stored row itself, so later changes by the backend show through
        // this map.
        Map<String, Object> row = backend.store.insert("reports", "report_id");
        row.put("project_group_id", project);
        row.put("type", type);
        row.put("year", "" + year);
        row.put("month", "" + month);
        // week and day may be null; a month report leaves both empty.
        row.put("week", week);
        row.put("day", day);
        row.put("content", "已写内容");
        row.put("user_id", member);
        row.put("is_verified", "0");
        return row;
    }

    /** A progress task of this project (month 5, 3 days late) for 李四, with photos given by their addresses. */
    private Map<String, Object> schedule(String name, String... photos) {
        Map<String, Object> t = backend.store.insert("schedules", "schedule_id");
        t.put("project_group_id", project);
        t.put("name", name);
        t.put("unit_name", "施工单位");
        t.put("year", year);
        t.put("month", 5);
        t.put("month_or_week", 1);
        t.put("is_finish", 0);
        // Seconds, not milliseconds, as the other stored times in these tests use.
        t.put("expected_end_time", System.currentTimeMillis() / 1000);
        t.put("delay", -3);
        t.put("users", Arrays.asList(member));
        List<Object> files = new java.util.ArrayList<Object>();
        // Map.of is immutable, so each file entry is copied into a HashMap. Its mime holds the
        // address and its type is 1.
        for (String url : photos) files.add(new java.util.HashMap<String, Object>(Map.of("mime", url, "type", 1)));
        t.put("files", files);
        return t;
    }

    /** A notice with a photo that 李四 sends to the given receiver (multipart, as the notice screen posts it). */
    private String notice(String title, String to) throws Exception {
        // Fields starting with @ carry file paths, one for the sign and one for the photo. The
        // notice_id comes back under msg.
        return multipartRequest(member, "/notice", "project_group_id", project, "title", title, "content", "内容", "level", "1",
                "specialty", "1", "status", "0", "reciveId", to, "@sign", file("sign.png", "sign.png".getBytes("UTF-8")).getPath(),
                "@files", file("photo.png", "photo.png".getBytes("UTF-8")).getPath()).getJSONObject("msg").getString("notice_id");
    }

    /** A shared card as ShareDetail builds it. */
    private static org.json.JSONObject card(String type, Object id, String title) throws Exception {
        // The "" + id turns a numeric or string id into text, as the card compares car_id as a
        // string.
        return new org.json.JSONObject().put("car_type", type).put("car_id", "" + id).put("car_title", title).put("car_content", "");
    }

    /** Cards sent from the sender's phone: it logs in to chat, sends them and logs out. */
    private static void sendCards(String from, String to, org.json.JSONObject... cards) throws Exception {
        // Logs in with a null callback before sending, so each message leaves from the sender's
        // session.
        EMChatManager.getInstance().login(from, "pw", null);
        for (org.json.JSONObject card : cards) {
            EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
            m.addBody(new TextMessageBody("[分享]"));
            m.setAttribute("car_rtf", card);
            // setReceipt names the receiver's user id, whose conversation the tests read.
            m.setReceipt(to);
            EMChatManager.getInstance().sendMessage(m, null);
        }
        // The latch is released only in onSuccess, so a failed logout makes the await time out
        // after 5 s and the assert fail.
        final CountDownLatch done = new CountDownLatch(1);
        EMChatManager.getInstance().logout(false, new EMCallBack() {
            public void onSuccess() {
                done.countDown();
            }

            public void onError(int code, String error) {
            }

            public void onProgress(int progress, String status) {
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /**
     * Joins the text of every TextView under v, depth first, each followed by "|". For example, a
     * row with a name and a phone gives "name|phone|". Other leaf views add nothing.
     */
    private static String rowTexts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(rowTexts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    private static ListView list(MonthWeekDayReportActivity a, int tab, int id) {
        // Takes the fragment for the tab from the pager's adapter. Its view must already exist, or
        // getView is null.
        Fragment f = ((FragmentPagerAdapter) ((MainViewPager) a.findViewById(R.id.mvp_content_month)).getAdapter()).getItem(tab);
        return f.getView().findViewById(id);
    }

    private static void clickRow(ListView lv, int position) {
        // The row view is built from the adapter and passed with id 0. Idling the main looper then
        // runs whatever the click posted before the caller goes on.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, 0);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The errcode of one call as the given user (token from a fresh login). */
    private String call(String method, String path, String json, String userId) throws Exception {
        // Only the errcode of the response is kept, so callers compare codes as strings.
        return body(method, path, json, userId).getString("errcode");
    }

    private org.json.JSONObject body(String method, String path, String userId) throws Exception {
        return body(method, path, null, userId);
    }

    /**
     * Every request is made as userId through backendRequest; json is null for GET.
     */
    private org.json.JSONObject body(String method, String path, String json, String userId) throws Exception {
        return backendRequest(userId, method, path, json);
    }
}
