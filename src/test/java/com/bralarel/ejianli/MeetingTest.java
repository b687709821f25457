/*
 * Exercises the app's meeting features under Robolectric, both by driving the screens (list, new
 * meeting, search, detail with media) and by calling the in-process backend's routes and reading
 * its store. Each test first runs twoMembers, which fills the shared host, guest and project
 * fields that schedule, meetingJson, minutes and the assertions read. UI tests then log in through
 * openMeetings, move between activities with next and returnResult, and assert on list titles,
 * toasts, view visibility or backend.store rows. HTTP tests go through call, and get additionally
 * requires errcode "200".
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.ManagementActivity;
import com.bralarel.ejianli.ui.zhgl.MeetingDetailActivity;
import com.bralarel.ejianli.ui.zhgl.MeetingListActivity;
import com.bralarel.ejianli.ui.zhgl.MeetingNewActivity;
import com.bralarel.ejianli.ui.zhgl.MeetingSearchActivity;
import com.bralarel.ejianli.ui.zhgl.MeetingSearchListActivity;
import com.bralarel.ejianli.ui.zhgl.MeetingSelectPersonActivity;
import com.bralarel.ejianli.utils.SpUtils;
import com.bralarel.ejianli.utils.VoiceRecordUtils;
import com.bralarel.ejianli.view.MainViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Meeting jobs: browse, schedule with attendees, search, record minutes. */
public class MeetingTest extends AppTestBase {

    /**
     * Seconds in a day; times are built by adding it to now(), and meetingJson likewise treats
     * 3600 as an hour and 600 as ten minutes.
     */
    private static final long DAY = 86400;
    /**
     * User and project ids returned by register and createProject; meetingJson embeds project and
     * the tests pass host or guest as the calling user.
     */
    private String host, guest, project;

    /** Host 张三 and guest 李四 in one project. */
    private void twoMembers() throws Exception {
        host = register("13900000001", "张三", "pw1234");
        guest = register("13900000002", "李四", "pw1234");
        project = createProject("一号工地", host, guest);
    }

    @Test
    public void browseAllHostedAndAttended() throws Exception {
        twoMembers();
        schedule(host, "周例会", now() + DAY, guest);
        schedule(guest, "安全会", now() + 2 * DAY, host);
        final MeetingListActivity list = openMeetings("13900000001");
        // Tab 0 shows every meeting with the later start first (安全会 at two days ahead before 周例会
        // at one day ahead), tab 1 the ones this user hosts and tab 2 the ones they only attend.
        waitFor(() -> "[安全会, 周例会]".equals(titles(list, 0).toString()));
        waitFor(() -> "[周例会]".equals(titles(list, 1).toString()));
        waitFor(() -> "[安全会]".equals(titles(list, 2).toString()));
    }

    @Test
    public void scheduleMeetingAndTheGuestSeesIt() throws Exception {
        twoMembers();
        MeetingListActivity list = openMeetings("13900000001");
        click(list, R.id.iv_base_right1);
        // The right-hand icon opens a popup; its entries are found by their visible text rather
        // than by id.
        clickIn(popup().getContentView(), "新建会议");
        MeetingNewActivity add = next(list, MeetingNewActivity.class);
        type(add, R.id.et_title, "监理例会");
        type(add, R.id.et_meeting_place, "三号会议室");
        type(add, R.id.et_content, "讨论进度");
        click(add, R.id.iv_add_person);
        MeetingSelectPersonActivity pick = next(add, MeetingSelectPersonActivity.class);
        waitFor(() -> ((ListView) pick.findViewById(R.id.lv_common)).getAdapter() != null);
        // With two project members the picker is expected to offer exactly one person, who is then
        // ticked and confirmed.
        assertEquals(1, ((ListView) pick.findViewById(R.id.lv_common)).getAdapter().getCount());
        clickItem(pick, R.id.lv_common, 0);
        click(pick, R.id.tv_base_right1);
        returnResult(add, pick);
        // Start and end share the hour column, so at 23:00 the start is moved one row back (22 to
        // 23) instead of the end moving forward past midnight; at 10:00 it becomes 10 to 11.
        boolean late = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 23;
        pickTime(add, R.id.tv_date, 0, 3, 2);                      // the day two years ahead
        pickTime(add, R.id.tv_start_time, 0, 2, late ? -1 : 0);    // start and end an hour apart
        pickTime(add, R.id.tv_end_time, 0, 2, late ? 0 : 1);
        pickTime(add, R.id.tv_reminder_time, 0, 5, 1);             // remind a year ahead
        click(add, R.id.tv_base_right1);
        // Saving finishes the new-meeting screen; only then is its result handed back to the list.
        waitFor(add::isFinishing);
        returnResult(list, add);

        Map<String, Object> m = backend.store.find("meetings", "title", "监理例会");
        assertEquals("三号会议室", m.get("address"));
        // Two attendee rows are expected for one chosen guest, so the host is counted among the
        // meeting's users.
        assertEquals(2, backend.store.where("meeting_users", "meeting_id", m.get("meeting_id")).size());
        waitFor(() -> titles(list, 1).contains("监理例会"));

        SpUtils.getInstance(list).save("autologin", "NO");                // the host logs out (as SettingActivity does)
        // Because autologin is now "NO", this logs the guest in instead of resuming the host's
        // session.
        MeetingListActivity other = openMeetings("13900000002");
        assertEquals("[监理例会]", titles(other, 2).toString());
        JSONObject todo = get("/toDoMeetings?project_group_id=" + project, guest);
        assertEquals("监理例会", todo.getJSONArray("meetings").getJSONObject(0).getString("title"));
    }

    @Test
    public void searchByTypeTimeAndTitle() throws Exception {
        twoMembers();
        schedule(host, "周例会", now() + DAY, guest);
        schedule(host, "安全交底会", now() + DAY, guest);
        schedule(guest, "安全检查会", now() + DAY, host);
        MeetingListActivity list = openMeetings("13900000001");
        click(list, R.id.iv_base_right1);
        clickIn(popup().getContentView(), "搜索会议");
        MeetingSearchActivity search = next(list, MeetingSearchActivity.class);
        ((ViewGroup) search.findViewById(R.id.ll_tab)).getChildAt(1).performClick();
        // Zero rows keeps the start time as shown, so the window runs from there to one row
        // further in the first of three columns.
        pickTime(search, R.id.tv_start_time, 0, 3, 0);
        pickTime(search, R.id.tv_end_time, 0, 3, 1);              // a year ahead
        type(search, R.id.et, "安全");
        click(search, R.id.bt_search);
        MeetingSearchListActivity found = next(search, MeetingSearchListActivity.class);
        waitFor(() -> ((ListView) found.findViewById(R.id.xlv_base)).getAdapter() != null);
        assertEquals("[安全交底会]", titles((ListView) found.findViewById(R.id.xlv_base)).toString());
        // Position 1 opens the single result, matching how performItemClick(null, 1, 0) opens the
        // first meeting in the other tests.
        clickItem(found, R.id.xlv_base, 1);
        MeetingDetailActivity detail = next(found, MeetingDetailActivity.class);
        waitFor(() -> "安全交底会".equals(text(detail, R.id.tv_conference_title)));
    }

    @Test
    public void recordMinutesWithMediaThenReport() throws Exception {
        twoMembers();
        String id = schedule(host, "周例会", now() + DAY, guest);
        MeetingListActivity list = openMeetings("13900000001");
        ListView lv = listOf(list, 0);
        lv.performItemClick(null, 1, 0);
        MeetingDetailActivity detail = next(list, MeetingDetailActivity.class);
        waitFor(() -> "周例会".equals(text(detail, R.id.tv_conference_title)));
        // Both members appear as participants, host first.
        assertEquals("参会人员：张三,李四", text(detail, R.id.tv_participant));
        type(detail, R.id.edt_content, "进度滞后两天");

        click(detail, R.id.iv_add_picture);                                   // photo from the album
        clickInDialog(detail.getString(R.string.photo_album));
        Intent pickPhoto = shadowOf(detail).getNextStartedActivity();
        shadowOf(detail).receiveResult(pickPhoto, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("a.jpg", new byte[]{9, 8, 7}))));
        click(detail, R.id.iv_add_picture);                                   // and one from the camera, which returns no data
        // The storage state is set to mounted before choosing the camera, so the camera path can
        // create its output file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        clickInDialog(detail.getString(R.string.take_a_picture));
        Intent camera = shadowOf(detail).getNextStartedActivity();
        // The camera intent carries the output file in EXTRA_OUTPUT and returns no data, so the
        // test writes bytes to that file itself before delivering RESULT_OK.
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), new byte[]{6, 5});
        shadowOf(detail).receiveResult(camera, Activity.RESULT_OK, null);

        click(detail, R.id.iv_add_luyin);                                     // voice: start, pause, finish
        View recorder = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        recorder.findViewById(R.id.ll_luyin_operate).performClick();
        // The recorder is reached by reflection so the test can put bytes where the recording is
        // expected, between starting and pausing.
        VoiceRecordUtils voice = ReflectionHelpers.getField(detail, "voiceRecordUtils");
        Files.write(new File(voice.getSaveAbsolutePath()).toPath(), new byte[]{1, 2, 3}); // what the microphone gave
        recorder.findViewById(R.id.ll_luyin_operate).performClick();
        recorder.findViewById(R.id.tv_luyin_finish).performClick();
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.ll_luyin_list)).getChildCount() == 1);

        click(detail, R.id.iv_add_luxiang);                                   // video through the picker
        Intent pickVideo = shadowOf(detail).getNextStartedActivity();
        assertEquals("video/*", pickVideo.getType());
        shadowOf(detail).receiveResult(pickVideo, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("v.mp4", new byte[]{9, 8, 7}))));
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.ll_luxiang_list)).getChildCount() == 1);

        click(detail, R.id.tv_preservation);
        // Four stored files: two photos, one voice recording and one video.
        waitFor(() -> backend.store.where("meeting_files", "meeting_id", id).size() == 4);
        Map<String, Object> m = backend.store.find("meetings", "meeting_id", id);
        assertEquals("进度滞后两天", m.get("content"));
        // Saving stores the typed minutes with confirmed 1, the draft state.
        assertEquals(1, m.get("confirmed"));
        List<Object> types = new ArrayList<Object>();
        for (Map<String, Object> f : backend.store.where("meeting_files", "meeting_id", id)) types.add(f.get("type"));
        // Types follow the order the attachments were added: photos as 1, the voice recording as
        // 3, the video as 2.
        assertEquals("[1, 1, 3, 2]", types.toString());

        click(detail, R.id.tv_upload);
        waitFor(() -> detail.findViewById(R.id.tv_upload).getVisibility() == View.GONE);
        // The same map m now reads 2, so reporting updates the stored row in place; afterwards the
        // add buttons hide and the second save button shows.
        assertEquals(2, m.get("confirmed"));
        assertEquals(View.GONE, detail.findViewById(R.id.iv_add_picture).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_preservation_two).getVisibility());
    }

    @Test
    public void aMeetingRemovedMeanwhileSaysSoAndOffersAReload() throws Exception {
        twoMembers();
        String id = schedule(host, "周例会", now() + DAY, guest);
        MeetingListActivity list = openMeetings("13900000001");
        listOf(list, 0).performItemClick(null, 1, 0);
        MeetingDetailActivity detail = next(list, MeetingDetailActivity.class);
        waitFor(() -> "周例会".equals(text(detail, R.id.tv_conference_title)));
        // The meeting row is deleted straight from the store while the detail screen is still
        // open.
        backend.store.table("meetings").remove(backend.store.find("meetings", "meeting_id", id));
        type(detail, R.id.edt_content, "进度正常");
        click(detail, R.id.tv_preservation);                                  // saving: the server's word shows
        // The server's error message is shown inside the custom toast view's tv_toast, not as
        // plain toast text.
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
                && "no such meeting".equals(text(ShadowToast.getLatestToast().getView(), R.id.tv_toast)));
        listOf(list, 0).performItemClick(null, 1, 0);                         // opening it again: the reload view
        MeetingDetailActivity again = next(list, MeetingDetailActivity.class);
        waitFor(() -> again.findViewById(R.id.ll_base_nonet).getVisibility() == View.VISIBLE);
        // Reopening the removed meeting shows the reload view and the toast text from the
        // errocode_201 string.
        assertEquals(again.getString(R.string.errocode_201), lastToast());
    }

    @Test
    public void listQueriesAndSearchFilters() throws Exception {
        twoMembers();
        String outsider = register("13900000003", "王五", "pw1234");
        schedule(host, "周例会", now() + DAY, guest);
        schedule(guest, "安全会", now() + 3 * DAY, host);
        String q = "/phoneMeetings?pageIndex=1&pageSize=1&project_group_id=" + project + "&query=";
        JSONObject all = get(q + "1", host);
        assertEquals(2, all.getInt("totalRecorder"));
        // pageSize is 1, so two matching meetings give two pages, with the later-starting 安全会 on
        // page one.
        assertEquals(2, all.getInt("totalPage"));
        assertEquals("安全会", all.getJSONArray("meetings").getJSONObject(0).getString("title"));
        // query 3 returns the meeting the host organises and query 4 the one they attend, matching
        // tabs 1 and 2 of the list.
        assertEquals("周例会", get(q + "3", host).getJSONArray("meetings").getJSONObject(0).getString("title"));
        assertEquals("安全会", get(q + "4", host).getJSONArray("meetings").getJSONObject(0).getString("title"));
        // The window now to now + DAY catches only 周例会, which starts at now + DAY; 安全会 at now + 3
        // DAY falls outside.
        assertEquals(1, get(q + "1&start_time=" + now() + "&confirmed_time=" + (now() + DAY), host).getInt("totalRecorder"));
        assertEquals(0, get(q + "1&title=" + java.net.URLEncoder.encode("监理", "UTF-8"), host).getInt("totalRecorder"));
        // A registered user outside the project gets 4202 on listing.
        assertEquals("4202", call("GET", q + "1", null, outsider).getString("errcode"));
        // Inviting a non-member gives 4001, and so does a zero length meeting whose end equals its
        // start.
        assertEquals("4001", call("POST", "/meetingWithRoom", meetingJson("外部会", now() + DAY, 3600, outsider), host).getString("errcode"));
        assertEquals("4001", call("POST", "/meetingWithRoom", meetingJson("倒序会", now() + DAY, 0, guest), host).getString("errcode"));
    }

    @Test
    public void minutesAreSavedAsDraftUntilTheHostReports() throws Exception {
        twoMembers();
        String id = schedule(host, "周例会", now() + DAY, guest);
        JSONArray todo = get("/toDoMeetings?project_group_id=" + project, guest).getJSONArray("meetings");
        assertEquals("0", todo.getJSONObject(0).getString("is_organizer"));
        // Only the organiser may post minutes; the guest's attempt gets 4202.
        assertEquals("4202", call("POST", "/uploadMeetingMime", "{\"meeting_id\":\"" + id + "\",\"is_confirm\":\"1\",\"content\":\"x\"}", guest).getString("errcode"));
        // Blank content made only of a space is refused with 4002.
        assertEquals("4002", minutes(id, "1", " ").getString("errcode"));
        assertEquals("1", minutes(id, "1", "草稿").getJSONObject("msg").getJSONObject("meeting").getString("confirmed"));
        // A draft (is_confirm 1) leaves the meeting in the guest's to-do list.
        assertEquals(1, get("/toDoMeetings?project_group_id=" + project, guest).getInt("totalRecorder"));
        assertEquals("2", minutes(id, "2", "定稿").getJSONObject("msg").getJSONObject("meeting").getString("confirmed"));
        // Once reported with is_confirm 2, a later is_confirm 1 keeps confirmed at 2 but still
        // replaces the content, as the final read of 补充 shows.
        assertEquals("2", minutes(id, "1", "补充").getJSONObject("msg").getJSONObject("meeting").getString("confirmed"));
        assertEquals(0, get("/toDoMeetings?project_group_id=" + project, guest).getInt("totalRecorder"));
        assertEquals("补充", get("/meeting/" + id, guest).getJSONObject("meeting").getString("content"));
    }

    // --- helpers ---

    /** Logs in and opens the meetings from the project home's "more" tile. */
    private MeetingListActivity openMeetings(String phone) throws Exception {
        MainActivity main = login(phone, "pw1234");
        waitFor(() -> main.findViewById(R.id.rl_more) != null);
        main.findViewById(R.id.rl_more).performClick();
        ManagementActivity more = next(main, ManagementActivity.class);
        click(more, R.id.iv_meeting);
        MeetingListActivity list = next(more, MeetingListActivity.class);
        // Both the "all" and "attended" tabs must have an adapter before any test reads their
        // titles.
        waitFor(() -> listOf(list, 0).getAdapter() != null && listOf(list, 2).getAdapter() != null);
        return list;
    }

    private static ListView listOf(MeetingListActivity list, int tab) {
        // The tab's fragment is taken from the pager's adapter; null is returned while that
        // fragment has no view yet.
        Fragment f = ((android.support.v4.app.FragmentPagerAdapter) ((MainViewPager) list.findViewById(R.id.vp)).getAdapter()).getItem(tab);
        return f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.xlv_base);
    }

    private static List<String> titles(MeetingListActivity list, int tab) {
        return titles(listOf(list, tab));
    }

    private static List<String> titles(ListView lv) {
        List<String> out = new ArrayList<String>();
        // Header and footer views are skipped by count; each row is inflated afresh through the
        // adapter with no recycled view and its tv_name text read.
        for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_name)).getText().toString());
        }
        return out;
    }

    /** Opens the time picker of a field, taps a column `rows` rows off the centre (0: as shown) and submits. */
    private static void pickTime(Activity a, int field, int column, int columns, int rows) {
        click(a, field);
        View content = popup().getContentView();
        View picker = content.findViewById(R.id.tpv_base);
        // The picker is measured and laid out at 500 by 500 so touch coordinates fall on known
        // rows and columns.
        picker.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 500, 500);
        if (rows != 0) {
            // x is the centre of the column and y is rows times 100 from the middle at 250; for
            // column 0 of 3 with rows -1 this taps (83.3, 150).
            float x = (column + 0.5f) * 500 / columns, y = 250 + rows * 100;
            long t = SystemClock.uptimeMillis();
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            picker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        content.findViewById(R.id.tv_submit).performClick();
        // Idling the main looper runs whatever the submit click posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickIn(View root, String label) {
        // Every TextView in the tree whose text equals the label is clicked, not only the first
        // one found.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) clickIn(((ViewGroup) root).getChildAt(i), label);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String meetingJson(String title, long start, long length, String... attendees) {
        // Attendee ids are joined unquoted into the userids array; date and start_time both get
        // start, end_time is start plus length and remind_time is ten minutes earlier, so start S
        // with length 3600 gives end S+3600 and reminder S-600.
        return "{\"project_group_id\":\"" + project + "\",\"title\":\"" + title + "\",\"content\":\"议程\",\"address\":\"会议室\",\"userids\":["
                + String.join(",", attendees) + "],\"date\":\"" + start + "\",\"start_time\":\"" + start + "\",\"end_time\":\"" + (start + length)
                + "\",\"remind_time\":\"" + (start - 600) + "\"}";
    }

    /** A meeting scheduled by `by` over HTTP (what MeetingNewActivity posts); its id. */
    private String schedule(String by, String title, long start, String... attendees) throws Exception {
        JSONObject r = call("POST", "/meetingWithRoom", meetingJson(title, start, 3600, attendees), by);
        // The new meeting's id is read from msg.meeting.meeting_id of the response.
        return r.getJSONObject("msg").getJSONObject("meeting").getString("meeting_id");
    }

    private JSONObject minutes(String id, String confirm, String content) throws Exception {
        // Minutes are always posted as the host; confirm is "1" for a draft and "2" to report.
        return call("POST", "/uploadMeetingMime", "{\"meeting_id\":\"" + id + "\",\"is_confirm\":\"" + confirm + "\",\"content\":\"" + content + "\"}", host);
    }

    private JSONObject get(String path, String userId) throws Exception {
        JSONObject r = call("GET", path, null, userId);
        // Any errcode other than "200" fails the test with the whole response as the message; on
        // success only msg is returned.
        assertEquals(r.toString(), "200", r.getString("errcode"));
        return r.getJSONObject("msg");
    }

    private JSONObject call(String method, String path, String body, String userId) throws Exception {
        // Arguments are reordered into backendRequest's user, method, path, body order; body is
        // null for GET.
        return backendRequest(userId, method, path, body);
    }
}
