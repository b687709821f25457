/*
 * Tests attendance end to end against the backend replacement, on the app's screens and in the
 * backend's tables. Each test registers users over HTTP and builds a project with project(), which
 * keeps its id in pg and writes the clock rules through PUT /attendanceSetting. It fakes the
 * device position and the geocoder with placeAt(), logs in and walks from the management screen
 * into attendance. It then checks screen text, and the rows in attendance_details, attendances and
 * attendance_settings, directly in backend.store. project() must run first, because set, clock,
 * settings and openAttendance all read pg.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeSearch;
import com.bralarel.R;
import com.bralarel.ejianli.ui.ManagementActivity;
import com.bralarel.ejianli.ui.personnel.CheckOnWorkActivity;
import com.bralarel.ejianli.ui.personnel.CheckOnWorkAroundActivity;
import com.bralarel.ejianli.ui.personnel.CheckOnWorkChangeActivity;
import com.bralarel.ejianli.ui.personnel.CheckOnWorkDetailActivity;
import com.bralarel.ejianli.ui.personnel.CheckOnWorkNoteActivity;
import com.bralarel.ejianli.ui.personnel.CheckOnWorkQueryActivity;
import com.bralarel.ejianli.ui.personnel.CheckOnWorkSettingActivity;
import com.bralarel.ejianli.ui.personnel.CheckOnWorkStatusActivity;
import com.bralarel.ejianli.ui.personnel.DepartKaoqinQueryActivity;
import com.bralarel.ejianli.ui.personnel.DepartKaoqinQueryDetailsActivity;
import com.bralarel.ejianli.ui.personnel.SetAheadTimeActivity;
import com.bralarel.ejianli.ui.personnel.SetDayActivity;
import com.bralarel.ejianli.ui.personnel.SetDistanceActivity;
import com.bralarel.ejianli.ui.personnel.SetLocationActivity;
import com.bralarel.ejianli.ui.personnel.SetTimeActivity;
import com.bralarel.ejianli.utils.TimeTools;
import com.bralarel.ejianli.view.TimePickerView;
import com.bralarel.ejianli.utils.MD5Utils;
import com.bralarel.ejianli.utils.SpUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Attendance jobs and the rules they rest on, on a Chinese device (the app's own language). */
@Config(qualifiers = "zh-rCN")
public class AttendanceTest extends AppTestBase {

    /**
     * The site as a "lat,lng" string, the same form the backend stores in clock_location; placeAt
     * takes the numbers separately, so offsets from 30.5,114.3 are written by hand in each test.
     */
    static final String SITE = "30.5,114.3";
    /**
     * The current test's project group id, assigned by project() and read by every helper that
     * talks to the attendance endpoints.
     */
    private String pg;

    /** A project whose attendance is clocked at SITE (500 m) every day from start to off (hour, minute of today). */
    private String project(String adminId, int[] start, int[] off, String... members) throws Exception {
        // The admin goes first because createProject makes only index 0 an admin (admin = 1) and
        // its creator.
        String[] ids = new String[members.length + 1];
        ids[0] = adminId;
        System.arraycopy(members, 0, ids, 1, members.length);
        pg = createProject("一号工地", ids);
        // The admin's phone is looked up from the store because token() logs in by phone, with the
        // fixed password "pw"; any admin passed here must have registered with "pw".
        String token = token(String.valueOf(backend.store.find("users", "user_id", adminId).get("phone")));
        set(token, "clock_location", SITE);
        set(token, "clock_location_name", "一号工地");
        set(token, "clock_location_address", "武汉市洪山区");
        set(token, "start_work_time", time(start));
        set(token, "off_work_time", time(off));
        set(token, "work_day", "1234567");
        // The id is both kept in pg and returned, so callers can ignore the return value.
        return pg;
    }

    /**
     * Turns {hour, minute} into epoch seconds at that clock time today in the system zone; for
     * example {9, 0} is today's 09:00 local. {0, 0} is already past when a test runs and {23, 59}
     * is nearly always still ahead, which is how tests choose late or on time.
     */
    private static long time(int[] hm) {
        return LocalDate.now().atTime(hm[0], hm[1]).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /**
     * Builds the JSON by concatenation without escaping and always quotes the value, so the number
     * 100 is sent as "100". It returns the raw answer text, so a caller can read a non-200 errcode
     * from it, as the permission test does.
     */
    private String set(String token, String key, Object value) throws Exception {
        return api(token, "PUT", "/attendanceSetting", "{\"project_group_id\":\"" + pg + "\",\"key\":\"" + key + "\",\"value\":\"" + value + "\"}");
    }

    /** A user's token, logged in over HTTP as the app does (for what other users do beside the screen under test). */
    private String token(String phone) throws Exception {
        // The password is the MD5 of "pw", encoded as register() does, so this login matches any
        // user created with "pw". The answer's whole envelope is parsed here and the token is
        // taken from its msg.
        String body = "{\"loginID\":\"" + phone + "\",\"password\":\"" + MD5Utils.encode("pw") + "\",\"loginType\":\"0\"}";
        return new JSONObject(api(null, "POST", "/open/user/login", body)).getJSONObject("msg").getString("token");
    }

    /** Clocks over HTTP as the given user; returns the answer's errcode. */
    private String clock(String token, String type, String at) throws Exception {
        // The location is URL-encoded because it carries a comma. The body is "" rather than null,
        // so the request still opens an output stream and goes as a POST with an empty body.
        String q = "/clock?project_group_id=" + pg + "&type=" + type + "&clock_location=" + URLEncoder.encode(at, "UTF-8");
        return new JSONObject(api(token, "POST", q, "")).getString("errcode");
    }

    /**
     * Unlike the inherited api, this static overload takes a raw token and a string body, and
     * returns the answer text whatever its errcode. Callers pass (String) null for a bodiless GET,
     * because a bare null would match both overloads.
     */
    private static String api(String token, String method, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.server.example:8050/service/api" + path).openConnection();
        c.setRequestMethod(method);
        // A null token sends no Authorization header, which the login call needs.
        if (token != null) c.setRequestProperty("Authorization", token);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        // HttpURLConnection throws on an error HTTP status when the input stream is read, so the
        // errcodes the tests assert (4104, 4202, 4207) arrive in the body of an answer this read
        // accepts.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** The device is at lat,lng; the geocoder knows the given places there (title, address, ...). */
    private static void placeAt(double lat, double lng, String... places) {
        // Permissions, an enabled GPS provider and a last known fix are all set, so whichever of
        // them the app checks before reading a position will find one.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        // places come in pairs: feature name, then address line. A trailing unpaired name would
        // fail on places[i + 1].
        List<Address> found = new ArrayList<Address>();
        for (int i = 0; i < places.length; i += 2) {
            Address a = new Address(Locale.CHINA);
            a.setFeatureName(places[i]);
            a.setAddressLine(0, places[i + 1]);
            a.setLocality("武汉市");
            // i is the even index of the pair, so the second place lies 0.0002 degrees north.
            // placeAt(30.6, 114.4, A, ..., B, ...) puts B at 30.6002,114.4, the value the
            // field-clock test expects to be stored.
            a.setLatitude(lat + i * 0.0001);
            a.setLongitude(lng);
            found.add(a);
        }
        // Robolectric's shadow of the geocoder that GeocodeSearch hands out answers every reverse
        // lookup with this list, in this order.
        shadowOf(GeocodeSearch.getGeocoder(app)).setFromLocation(found);
    }

    /** Logs in and opens attendance from the project tab's "more" entry and the management screen's personnel tile. */
    private CheckOnWorkActivity openAttendance(String phone) throws Exception {
        // Login loads the user's projects asynchronously, so the test waits until the saved
        // project_group_id is this test's project and the "more" entry exists; clicking earlier
        // would open a screen for no project or fail to find the view.
        final MainActivity main = login(phone, "pw");
        waitFor(() -> pg.equals(SpUtils.getInstance(main).get("project_group_id", null)) && main.findViewById(R.id.rl_more) != null);
        click(main, R.id.rl_more);
        ManagementActivity management = next(main, ManagementActivity.class);
        click(management, R.id.iv_personnel_management);
        return next(management, CheckOnWorkActivity.class);
    }

    /** The view of the clock tab whose layout holds the given id (work_in_main or work_out_main). */
    private static View tab(CheckOnWorkActivity a, int mainId) {
        // The two clock tabs are fragments of the same activity and are told apart only by a view
        // id in their layout. A tab whose view is not created yet is skipped, which ends in the
        // AssertionError.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(mainId) != null) return f.getView();
        }
        throw new AssertionError("no tab " + mainId);
    }

    /**
     * Only the most recently shown dialog is reachable, so each dialog must be handled before the
     * next one opens.
     */
    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Clicks the entry with this text in the popup menu shown last. */
    private static void pick(String text) {
        clickText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
    }

    /** Clicks the view with this id in row i of the list. */
    private static void clickInRow(Activity a, int listId, int i, int id) {
        // The row is inflated fresh with getView(i, null, lv) rather than taken from the screen,
        // so the click works only because the adapter sets its listeners inside getView.
        ListView lv = (ListView) a.findViewById(listId);
        lv.getAdapter().getView(i, null, lv).findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers 0 before the adapter is attached, so waitFor conditions can poll before the data
     * arrives without a null check.
     */
    private static int rows(Activity a, int listId) {
        ListView lv = (ListView) a.findViewById(listId);
        return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
    }

    private static String rowText(Activity a, int listId, int i, int id) {
        ListView lv = (ListView) a.findViewById(listId);
        return text(lv.getAdapter().getView(i, null, lv), id);
    }

    /** A picture from the camera, handed back to the screen that asked for it. */
    private static void takePhoto(Activity host) {
        // Marks storage as mounted before the photo dialog's positive button is pressed, so the
        // host goes on to start the camera. The caller must already have opened that dialog as an
        // AlertDialog.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent camera = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera's answer is faked as RESULT_OK with an 8×8 bitmap in the "data" extra,
        // delivered to the intent the host actually started.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, photo);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** As a member: attendance, my records, this month, today's clocks. */
    private CheckOnWorkStatusActivity openMyDay(String phone) throws Exception {
        // Walks attendance, then my records (the first row is this month), then the month's days,
        // then the last day row. It assumes the member's day matches the two callers: one clock-in
        // and one field clock, giving the summary formatted with 1, 1, 0.
        CheckOnWorkActivity a = openAttendance(phone);
        click(a, R.id.rl_more);
        final CheckOnWorkNoteActivity note = next(a, CheckOnWorkNoteActivity.class);
        waitFor(() -> rows(note, R.id.lv_check_on_work_note) > 0);
        assertEquals(String.format(note.getString(R.string.attendance_month_summary), 1, 1, 0),
                rowText(note, R.id.lv_check_on_work_note, 0, R.id.tv_item_desc));
        clickItem(note, R.id.lv_check_on_work_note, 0);
        final DepartKaoqinQueryDetailsActivity month = next(note, DepartKaoqinQueryDetailsActivity.class);
        waitFor(() -> rows(month, R.id.lv_kaoqin_days) > 0);
        // The last day row is taken as today, since these tests only clock today.
        clickItem(month, R.id.lv_kaoqin_days, rows(month, R.id.lv_kaoqin_days) - 1);
        final CheckOnWorkStatusActivity day = next(month, CheckOnWorkStatusActivity.class);
        waitFor(() -> rows(day, R.id.listview) > 0);
        return day;
    }

    /**
     * The live table list, not a copy; tests index it in clock order and even edit its maps to
     * seed data the app then reads.
     */
    private List<Map<String, Object>> details() {
        return backend.store.table("attendance_details");
    }

    @Test
    public void clockInLateThenClockOutAtTheSite() throws Exception {
        // A start of 00:00 makes any clock-in late, and an off time of 23:59 makes any clock-out
        // early, so both dialogs are the warning kind.
        String me = register("13800000101", "张工", "pw");
        project(me, new int[]{0, 0}, new int[]{23, 59});
        // 0.001 degrees of latitude is about 111 m north of the site, inside 500 m, so the screen
        // names the site instead of the geocoded street.
        placeAt(30.501, 114.3, "光谷广场", "武汉市洪山区珞喻路");
        final CheckOnWorkActivity a = openAttendance("13800000101");
        final View work = tab(a, R.id.work_in_main);
        waitFor(() -> "一号工地".equals(text(work, R.id.tv_location_name)));
        assertEquals(a.getString(R.string.clock_in), text(work, R.id.bt_clock_in));

        // The clock dialog opens synchronously on click. The same button is reused: after a
        // clock-in its label turns to punch_out, and the second press clocks out.
        work.findViewById(R.id.bt_clock_in).performClick();
        assertNotNull(find(dialog(), a.getString(R.string.you_are_late)));
        clickText(dialog(), a.getString(R.string.daka));
        waitFor(() -> a.getString(R.string.punch_out).equals(text(work, R.id.bt_clock_in)));
        assertEquals(a.getString(R.string.punch_success), lastToast());
        // Stored type "1" is a clock-in, and status "1" is what a late clock-in inside the range
        // produces here.
        Map<String, Object> in = details().get(0);
        assertEquals("1", in.get("type"));
        assertEquals("1", in.get("status"));
        assertEquals(SITE, in.get("clock_location"));
        assertEquals("一号工地", in.get("clock_location_name"));

        work.findViewById(R.id.bt_clock_in).performClick();
        assertNotNull(find(dialog(), a.getString(R.string.are_you_sure_to_punch)));
        clickText(dialog(), a.getString(R.string.daka));
        // The clock-out adds a second detail of type "2" and fills clock_out on the day's single
        // attendance row.
        waitFor(() -> details().size() == 2);
        assertNotNull(backend.store.table("attendances").get(0).get("clock_out"));
        assertEquals("2", details().get(1).get("type"));
    }

    /** 480 m east of the site lies within its 500 m: the distance weighs the longitude difference by the latitude. */
    @Test
    public void aPlaceEastOfTheSiteWithinRangeIsAtTheSite() throws Exception {
        String me = register("13800000112", "东工", "pw");
        project(me, new int[]{0, 0}, new int[]{23, 59});
        // 0.005 degrees of longitude is about 557 m along the equator, and times cos 30.5° (about
        // 0.862) it is about 480 m. Only with that weighting does the point fall inside 500 m and
        // show the site name.
        placeAt(30.5, 114.305, "关山大道", "武汉市洪山区关山大道");
        final View work = tab(openAttendance("13800000112"), R.id.work_in_main);
        waitFor(() -> "一号工地".equals(text(work, R.id.tv_location_name)));
    }

    @Test
    public void fieldClockAtANearbyPlaceWithRemarkAndPhoto() throws Exception {
        String me = register("13800000102", "王工", "pw");
        project(me, new int[]{0, 0}, new int[]{23, 59});
        // Far from the site, so the field tab shows the first geocoded place, and the second, 武汉站,
        // sits 0.0002 degrees north.
        placeAt(30.6, 114.4, "汉口火车站", "武汉市江汉区发展大道", "武汉站", "武汉市洪山区白玫瑰路");
        final CheckOnWorkActivity a = openAttendance("13800000102");
        // btn_out switches to the field tab, whose counter shows which clock of the day comes
        // next.
        click(a, R.id.btn_out);
        final View out = tab(a, R.id.work_out_main);
        waitFor(() -> "汉口火车站".equals(text(out, R.id.tv_location_name)));
        assertEquals("今日第1次打卡", text(out, R.id.clock_in_time));

        out.findViewById(R.id.rl_more_location).performClick();
        final CheckOnWorkAroundActivity around = next(a, CheckOnWorkAroundActivity.class);
        waitFor(() -> rows(around, R.id.lv_around) == 2);
        // Row 1 is the second place. returnResult hands the picker's result to the attendance
        // activity, which owns the field tab.
        clickItem(around, R.id.lv_around, 1);
        returnResult(a, around);
        assertEquals("武汉站", text(out, R.id.tv_location_name));

        ((EditText) out.findViewById(R.id.et_out_mark)).setText("巡查二号楼");
        out.findViewById(R.id.iv_photo_1).performClick();
        takePhoto(a);
        out.findViewById(R.id.bt_clock_in).performClick();
        clickText(dialog(), a.getString(R.string.daka));
        waitFor(() -> "今日第2次打卡".equals(text(out, R.id.clock_in_time)));
        Map<String, Object> d = details().get(0);
        assertEquals("3", d.get("type"));
        assertEquals("武汉站", d.get("clock_location_name"));
        // The stored position is the picked place's, not the device's, which is why the 0.0002
        // offset shows.
        assertEquals("30.6002,114.4", d.get("clock_location"));
        assertEquals("巡查二号楼", d.get("comment"));
        assertEquals(1, ((List<?>) d.get("imgs")).size());
        // The remark box is emptied after a successful field clock.
        assertEquals("", text(out, R.id.et_out_mark));
    }

    @Test
    public void myRecordsListTheMonthTheDayAndItsClocks() throws Exception {
        String admin = register("13800000103", "赵总", "pw");
        String me = register("13800000104", "钱工", "pw");
        // Start and off are both 00:00, so the clock-in counts as late, and the day's off row
        // stays unclocked because no clock-out is sent.
        project(admin, new int[]{0, 0}, new int[]{0, 0}, me);
        String token = token("13800000104");
        // 30.5001 is about 11 m from the site, inside the range.
        assertEquals("200", clock(token, "1", "30.5001,114.3"));
        assertEquals("200", clock(token, "3", "30.6,114.4"));
        CheckOnWorkStatusActivity day = openMyDay("13800000104");
        // Three rows: the clock-in, the field clock, and the off-work row that has no clock.
        assertEquals(3, rows(day, R.id.listview));
        assertEquals(day.getString(R.string.clock_in), rowText(day, R.id.listview, 0, R.id.tv_status));
        assertEquals(day.getString(R.string.clock_time_is_abnormal), rowText(day, R.id.listview, 0, R.id.tv_work_location));
        assertEquals(day.getString(R.string.oof), rowText(day, R.id.listview, 1, R.id.tv_status));
        assertEquals(day.getString(R.string.punch_out), rowText(day, R.id.listview, 2, R.id.tv_status));
        assertEquals(day.getString(R.string.not_clock_in), rowText(day, R.id.listview, 2, R.id.tv_work_location));
    }

    @Test
    public void correctTheRemarkAndPhotosOfMyClock() throws Exception {
        String admin = register("13800000105", "孙总", "pw");
        String me = register("13800000106", "李工", "pw");
        project(admin, new int[]{0, 0}, new int[]{23, 59}, me);
        // The field clock goes first, so details().get(0) is the field clock the test then edits.
        assertEquals("200", clock(token("13800000106"), "3", "30.6,114.4"));
        assertEquals("200", clock(token("13800000106"), "1", SITE));
        // The store's maps are edited in place to seed an old remark and one old image with id 77,
        // which the app then loads through the API.
        Map<String, Object> field = details().get(0);
        field.put("comment", "旧备注");
        Map<String, Object> img = new java.util.LinkedHashMap<String, Object>();
        img.put("attendance_detail_img_id", "77");
        img.put("mime", "http://www.server.example:8050/service/files/old.jpg");
        ((List<Map<String, Object>>) field.get("imgs")).add(img);

        CheckOnWorkStatusActivity day = openMyDay("13800000106");
        // rl_start_work of row 0 opens that clock's detail screen.
        clickInRow(day, R.id.listview, 0, R.id.rl_start_work);
        CheckOnWorkDetailActivity detail = next(day, CheckOnWorkDetailActivity.class);
        assertEquals(detail.getString(R.string.oof), text(detail.getWindow().getDecorView(), R.id.tv_clock_type));
        assertEquals("旧备注", text(detail.getWindow().getDecorView(), R.id.tv_clock_commit));
        click(detail, R.id.rl_change_more);
        final CheckOnWorkChangeActivity change = next(detail, CheckOnWorkChangeActivity.class);
        type(change, R.id.et_out_mark, "新备注：补拍照片");
        // A long press on the first photo offers deletion of the old image, confirmed with "yes";
        // the second photo slot then takes a new camera picture.
        change.findViewById(R.id.iv_photo_1).performLongClick();
        clickText(dialog(), change.getString(R.string.yes));
        change.findViewById(R.id.iv_photo_2).performClick();
        takePhoto(change);
        click(change, R.id.bt_commit);
        waitFor(() -> change.isFinishing());
        assertEquals(change.getString(R.string.modify_successfully), lastToast());
        assertEquals("新备注：补拍照片", field.get("comment"));
        // After the commit only the new image remains: its mime ends in .jpg and its id is not 77,
        // so the old one was deleted and not kept beside it.
        List<Map<String, Object>> imgs = (List<Map<String, Object>>) field.get("imgs");
        assertEquals(1, imgs.size());
        assertTrue(String.valueOf(imgs.get(0).get("mime")).endsWith(".jpg"));
        assertFalse("77".equals(imgs.get(0).get("attendance_detail_img_id")));
    }

    @Test
    public void teamQueryByDayAndStatusThenOneMembersMonth() throws Exception {
        String admin = register("13800000107", "周总", "pw");
        String out = register("13800000108", "吴工", "pw");
        register("13800000109", "郑工", "pw");
        // The third member's id is read from the store because register's return value was
        // discarded.
        project(admin, new int[]{0, 0}, new int[]{23, 59}, out, backend.store.find("users", "phone", "13800000109").get("user_id").toString());
        // The admin clocks in late at the site (start 00:00), the first member clocks in the
        // field, and the third does not clock.
        assertEquals("200", clock(token("13800000107"), "1", SITE));
        assertEquals("200", clock(token("13800000108"), "3", "30.6,114.4"));
        CheckOnWorkActivity a = openAttendance("13800000107");
        click(a, R.id.iv_more);
        pick(a.getString(R.string.attendance_check));
        final CheckOnWorkQueryActivity q = next(a, CheckOnWorkQueryActivity.class);
        // Rows follow that member order: the late admin and the member with no clock are abnormal,
        // and the field clock alone is normal.
        waitFor(() -> rows(q, R.id.listview) == 3);
        assertEquals("周总", rowText(q, R.id.listview, 0, R.id.tv_day_name));
        assertEquals(q.getString(R.string.abnormal), rowText(q, R.id.listview, 0, R.id.tv_day_status));
        assertEquals(q.getString(R.string.normal), rowText(q, R.id.listview, 1, R.id.tv_day_status));
        assertEquals(q.getString(R.string.abnormal), rowText(q, R.id.listview, 2, R.id.tv_day_status));
        // A day with no records empties the list and shows the no-data view. Tapping today again
        // reloads the three rows.
        tapDay(q, LocalDate.now().plusDays(1));
        waitFor(() -> rows(q, R.id.listview) == 0 && q.findViewById(R.id.ll_no_data).isShown());
        tapDay(q, LocalDate.now());
        waitFor(() -> rows(q, R.id.listview) == 3);
        // The status filters narrow the same day: normal keeps 吴工, and unnormal keeps the admin
        // and 郑工, in member order.
        click(q, R.id.rb_normal);
        waitFor(() -> rows(q, R.id.listview) == 1);
        assertEquals("吴工", rowText(q, R.id.listview, 0, R.id.tv_day_name));
        click(q, R.id.rb_unormal);
        waitFor(() -> rows(q, R.id.listview) == 2);
        assertEquals("郑工", rowText(q, R.id.listview, 1, R.id.tv_day_name));
        // Row 1 of the filtered list is 郑工, whose day opens with the clock-in row marked not
        // clocked.
        clickInRow(q, R.id.listview, 1, R.id.to_detail);
        final CheckOnWorkStatusActivity absent = next(q, CheckOnWorkStatusActivity.class);
        waitFor(() -> rows(absent, R.id.listview) > 0);
        assertEquals(absent.getString(R.string.not_clock_in), rowText(absent, R.id.listview, 0, R.id.tv_work_location));

        click(q, R.id.iv_find);
        final DepartKaoqinQueryActivity byPerson = next(q, DepartKaoqinQueryActivity.class);
        // The by-person screen loads the member list first; clicking the name field before that
        // hides the loading view would leave the popup empty.
        waitFor(() -> !byPerson.findViewById(R.id.ll_base_loading).isShown());
        click(byPerson, R.id.tv_name);
        pick("吴工");
        click(byPerson, R.id.bt_query);
        final DepartKaoqinQueryDetailsActivity month = next(byPerson, DepartKaoqinQueryDetailsActivity.class);
        waitFor(() -> rows(month, R.id.lv_kaoqin_days) == 1);
        // The month summary is the resource formatted with 1, 0, 0 for 吴工's single field-clock
        // day.
        assertEquals(String.format(month.getString(R.string.attendance_days_summary), 1, 0, 0),
                text(month.getWindow().getDecorView(), R.id.tv_kaoqin_summary));
        assertTrue(rowText(month, R.id.lv_kaoqin_days, 0, R.id.tv_item_desc).startsWith(month.getString(R.string.normal)));
    }

    @Test
    public void adminSetsTimesDaysPlaceRangeAndReminderThenTurnsAttendanceOff() throws Exception {
        String admin = register("13800000110", "冯总", "pw");
        // Start 09:00 and off 18:00, so the settings screen's first label is known before any
        // change.
        project(admin, new int[]{9, 0}, new int[]{18, 0});
        CheckOnWorkActivity a = openAttendance("13800000110");
        click(a, R.id.iv_more);
        pick(a.getString(R.string.attendance_setting));
        final CheckOnWorkSettingActivity set = next(a, CheckOnWorkSettingActivity.class);
        final View root = set.getWindow().getDecorView();
        waitFor(() -> "09:00".equals(text(root, R.id.tv_start_work)));
        assertEquals("一号工地", text(root, R.id.tv_clock_location_name));

        click(set, R.id.rl_start_work);
        final SetTimeActivity time = next(set, SetTimeActivity.class);
        TimePickerView picker = (TimePickerView) time.findViewById(R.id.tpv_start_work);
        // The tap lands at 70% of the height in the middle of the fourth of five equal columns.
        // The assertion that follows compares with whatever time the picker now holds, so the test
        // does not depend on which value the tap selects.
        float x = picker.getWidth() * 3.5f / 5, y = picker.getHeight() * 0.7f;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        click(time, R.id.tv_save);
        waitFor(time::isFinishing);
        // createTime of the picker's string must equal the stored start_work_time.
        assertEquals(TimeTools.createTime(picker.getTime()), String.valueOf(settings().get("start_work_time")));
        returnResult(set, time);
        // The settings label is compared with characters 11 to 15 of the picker's time string.
        waitFor(() -> picker.getTime().substring(11, 16).equals(text(root, R.id.tv_start_work)));

        click(set, R.id.ll_set_day);
        final SetDayActivity days = next(set, SetDayActivity.class);
        click(days, R.id.cb_day_1);
        click(days, R.id.cb_day_3);
        click(days, R.id.cb_day_5);
        click(days, R.id.tv_save);
        waitFor(days::isFinishing);
        // The saved work_day lists the ticked weekday digits in order; ticking 1, 3 and 5 yields
        // "135".
        assertEquals("135", settings().get("work_day"));
        returnResult(set, days);

        click(set, R.id.rl_set_distance);
        final SetDistanceActivity distance = next(set, SetDistanceActivity.class);
        click(distance, R.id.rl_distance_300);
        waitFor(distance::isFinishing);
        returnResult(set, distance);
        waitFor(() -> "300米".equals(text(root, R.id.tv_clock_range)));

        // A new position with one geocoded place; at i = 0 there is no offset, so the stored place
        // is exactly 30.55,114.35.
        placeAt(30.55, 114.35, "二号工地", "武汉市武昌区中北路");
        click(set, R.id.rl_set_location);
        final SetLocationActivity place = next(set, SetLocationActivity.class);
        waitFor(() -> rows(place, R.id.lv_around) == 1);
        clickItem(place, R.id.lv_around, 0);
        waitFor(place::isFinishing);
        assertEquals("30.55,114.35", settings().get("clock_location"));
        assertEquals("武汉市武昌区中北路", settings().get("clock_location_address"));
        returnResult(set, place);
        waitFor(() -> "二号工地".equals(text(root, R.id.tv_clock_location_name)));

        click(set, R.id.ll_set_ahead_time_on);
        final SetAheadTimeActivity ahead = next(set, SetAheadTimeActivity.class);
        // Row 2 of the reminder list is the one labelled as fifteen minutes ahead.
        clickItem(ahead, R.id.lv_ahead_time, 2);
        waitFor(ahead::isFinishing);
        returnResult(set, ahead);
        waitFor(() -> "提前15分钟".equals(text(root, R.id.tv_clock_in_alert)));

        // Turning the switch off stores attendance_on 0 and closes the settings screen with result
        // code 10004 for its caller.
        click(set, R.id.attendance_on_remind);
        waitFor(set::isFinishing);
        assertEquals(0L, ((Number) settings().get("attendance_on")).longValue());
        assertEquals(10004, shadowOf(set).getResultCode());
    }

    @Test
    public void outOfRangeIsShownAndTheRealPlaceIsClocked() throws Exception {
        String me = register("13800000111", "蒋工", "pw");
        // Start 23:59 keeps the clock-in from counting as late, so the stored status reflects only
        // the place.
        project(me, new int[]{23, 59}, new int[]{23, 59});
        // 0.02 degrees north is about 2.2 km, far outside 500 m, so the real street and the
        // out-of-range note are shown instead of the site.
        placeAt(30.52, 114.3, "街道口", "武汉市洪山区珞喻路");
        final CheckOnWorkActivity a = openAttendance("13800000111");
        final View work = tab(a, R.id.work_in_main);
        waitFor(() -> "街道口".equals(text(work, R.id.tv_location_name)));
        assertEquals(a.getString(R.string.not_within_work), text(work, R.id.tv_location_name_2));
        work.findViewById(R.id.bt_clock_in).performClick();
        assertNotNull(find(dialog(), a.getString(R.string.prompt)));
        clickText(dialog(), a.getString(R.string.daka));
        waitFor(() -> details().size() == 1);
        // The device's own position is stored. location_status "1" and status "2" are what
        // out-of-range alone produces, with no lateness.
        assertEquals("30.52,114.3", details().get(0).get("clock_location"));
        assertEquals("1", details().get(0).get("location_status"));
        assertEquals("2", details().get(0).get("status"));
    }

    @Test
    public void rangeLatenessAndEarlyLeaveDecideEachClockAndDay() throws Exception {
        String[] ids = new String[5];
        for (int i = 0; i < 5; i++) ids[i] = register("1380000012" + i, "员工" + i, "pw");
        // The day starts at 23:59 and ends at 00:00, so the first clocks are neither late nor
        // early.
        project(ids[0], new int[]{23, 59}, new int[]{0, 0}, ids[1], ids[2], ids[3], ids[4]);
        String t0 = token("13800000120");
        assertEquals("200", clock(t0, "1", "30.501,114.3"));
        assertEquals("200", clock(t0, "2", SITE));
        // A second clock-in by the same user on the same day is refused with 4104 and adds no
        // detail, so six details remain.
        assertEquals("4104", clock(t0, "1", SITE));
        // 30.51 is about 1.1 km away, outside the range, giving status 2 on an on-time clock-in.
        assertEquals("200", clock(token("13800000121"), "1", "30.51,114.3"));
        assertEquals("200", clock(token("13800000122"), "3", "30.6,114.4"));
        set(t0, "start_work_time", time(new int[]{0, 0}));
        set(t0, "off_work_time", time(new int[]{23, 59}));
        String t3 = token("13800000123");
        assertEquals("200", clock(t3, "1", SITE));
        // 31.0 is about 55 km away and the clock-out comes before 23:59, so this clock is both out
        // of range and early, which the expected list shows as 3, beside 1 for the late clock-in.
        assertEquals("200", clock(t3, "2", "31.0,114.3"));
        String[] status = new String[details().size()];
        for (int i = 0; i < status.length; i++) status[i] = (String) details().get(i).get("status");
        assertEquals("[0, 0, 2, 0, 1, 3]", java.util.Arrays.toString(status));

        LocalDate today = LocalDate.now();
        // The (String) null selects this class's static api for a GET without a body, and its msg
        // holds one attendance per member.
        JSONObject msg = new JSONObject(api(t0, "GET", "/attendanceDayRecord?project_group_id=" + pg + "&year=" + today.getYear()
                + "&month=" + today.getMonthValue() + "&day=" + today.getDayOfMonth(), (String) null)).getJSONObject("msg");
        StringBuilder rules = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            JSONObject day = msg.getJSONArray("attendances").getJSONObject(i);
            rules.append(day.getString("name")).append(':').append(day.getString("rule")).append('/').append(day.getInt("status")).append(' ');
        }
        // Each member's day gets a rule and a day status: only normal and field-only days are 0;
        // out of range, late and absent days are 1.
        assertEquals("员工0:normal/0 员工1:out_of_range/1 员工2:out/0 员工3:late/1 员工4:absent/1 ", rules.toString());
    }

    @Test
    public void onlyAdminsSetAndQueryOnlyOwnersCorrectAndOffStopsClocking() throws Exception {
        String admin = register("13800000130", "杨总", "pw");
        String member = register("13800000131", "朱工", "pw");
        project(admin, new int[]{0, 0}, new int[]{23, 59}, member);
        String ta = token("13800000130"), tm = token("13800000131");
        // A member may not change settings (4202), nor read the team's day records.
        assertEquals("4202", new JSONObject(set(tm, "clock_range", 100)).getString("errcode"));
        LocalDate d = LocalDate.now();
        String q = "/attendanceDayRecord?project_group_id=" + pg + "&year=" + d.getYear() + "&month=" + d.getMonthValue() + "&day=" + d.getDayOfMonth();
        assertEquals("4202", new JSONObject(api(tm, "GET", q, (String) null)).getString("errcode"));
        assertEquals("200", clock(tm, "3", "30.6,114.4"));
        // The detail belongs to the member, so the admin's attempt to correct its remark is
        // refused with 4207; only its owner may change it. This body is form-encoded, unlike the
        // JSON bodies.
        String other = "attendance_detail_id=" + details().get(0).get("attendance_detail_id") + "&comment=x";
        assertEquals("4207", new JSONObject(api(ta, "POST", "/attendanceDetailComment", other)).getString("errcode"));

        // With attendance off, the backend refuses clocks with 4207, and the attendance screen
        // closes at once with a toast.
        api(ta, "PUT", "/attendanceOn", "{\"project_group_id\":\"" + pg + "\",\"attendance_on\":0}");
        assertEquals("4207", clock(tm, "1", SITE));
        final CheckOnWorkActivity a = openAttendance("13800000131");
        waitFor(a::isFinishing);
        assertEquals(a.getString(R.string.you_can_not_punch), lastToast());
    }

    /** Taps the day's cell in the query screen's month calendar (a title row, a weekday row, then weeks from Sunday). */
    private static void tapDay(Activity a, LocalDate day) {
        View calendar = a.findViewById(R.id.calendar);
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        // getValue runs from 1 (Monday) to 7 (Sunday), so % 7 turns Sunday into 0, giving the
        // column of the first day of the month; the days since then are added. If the first is a
        // Wednesday (3), day 10 is cell 3 + 9 = 12: column 5, week row 1.
        int cell = first.getDayOfWeek().getValue() % 7 + (int) (day.toEpochDay() - first.toEpochDay());
        // The calendar is treated as eight equal rows, two header rows before the weeks, so week
        // row 1 is hit at 3.5/8 of the height and column 5 at 5.5/7 of the width.
        float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = (cell / 7 + 2.5f) * calendar.getHeight() / 8;
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        calendar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The attendance_settings row of this project as a live map, so values saved by a screen show
     * here at once.
     */
    private Map<String, Object> settings() {
        return backend.store.find("attendance_settings", "project_group_id", pg);
    }
}
