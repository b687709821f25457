package com.bralarel.ejianli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.ui.registerlogin.Login;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Starts the backend replacement on 127.0.0.1:8050 and drives the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;

    /**
     * Port 8050 on the address stubs/hosts gives the app's host. A build that runs beside another one
     * (which holds that port) gets its own loopback address: a hosts file mapping www.server.example
     * to 127.0.0.N, passed as -DhostsFile=/path/to/it.
     */
    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer().start(8050);
    }

    /** The app's process-wide singletons outlive a test in this JVM; each test starts with none. */
    @After
    public void stopBackend() throws Exception {
        backend.stop();
        for (Object[] f : new Object[][]{{android.support.v4.content.LocalBroadcastManager.class, "mInstance"},
                {org.greenrobot.eventbus.EventBus.class, "defaultInstance"}}) {
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        com.bralarel.ejianli.utils.Util.clearCurrentUser();
        com.bralarel.ejianli.utils.Util.clearCurrentProject();
    }

    /** Runs the main looper until the condition holds (async HTTP callbacks land there). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("timed out waiting");
    }

    /**
     * A request to the backend as the given user (null: without a token), the way another phone would
     * send it; the answer's envelope {"errcode", "msg"}.
     */
    protected org.json.JSONObject backendRequest(String userId, String method, String path, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://www.server.example:8050/service/api" + path).openConnection();
        c.setRequestMethod(method);
        if (userId != null) c.setRequestProperty("Authorization", backend.store.login(backend.store.find("users", "user_id", userId)));
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            c.getOutputStream().write(body.getBytes("UTF-8"));
        }
        return new org.json.JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** The msg of a request made as the user; fails on any other errcode than 200. */
    protected org.json.JSONObject api(String userId, String method, String path, org.json.JSONObject body) throws Exception {
        org.json.JSONObject answer = backendRequest(userId, method, path, body == null ? null : body.toString());
        if (!"200".equals(answer.getString("errcode"))) throw new AssertionError(answer.toString());
        return answer.optJSONObject("msg");
    }

    protected String code(String userId, String method, String path, org.json.JSONObject body) throws Exception {
        return backendRequest(userId, method, path, body == null ? null : body.toString()).getString("errcode");
    }

    /** Now, in seconds. */
    protected static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Midnight, in seconds, of today plus the given days. */
    protected static long day(int plus) {
        return java.time.LocalDate.now().plusDays(plus).atStartOfDay(java.time.ZoneId.systemDefault()).toEpochSecond();
    }

    /** GET without fields, else a multipart POST as the upload screens send it; "@name" fields are files, by path. */
    protected org.json.JSONObject multipartRequest(String userId, String path, String... kv) throws Exception {
        java.net.HttpURLConnection con = (java.net.HttpURLConnection) new java.net.URL(
                "http://www.server.example:8050/service/api" + path).openConnection();
        con.setRequestProperty("Authorization", backend.store.login(backend.store.find("users", "user_id", userId)));
        if (kv.length > 0) {
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
            java.io.OutputStream out = con.getOutputStream();
            for (int i = 0; i < kv.length; i += 2) {
                boolean isFile = kv[i].startsWith("@");
                out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"" + kv[i].replace("@", "") + "\""
                        + (isFile ? "; filename=\"" + new java.io.File(kv[i + 1]).getName() + "\"" : "") + "\r\n\r\n").getBytes("UTF-8"));
                out.write(isFile ? java.nio.file.Files.readAllBytes(new java.io.File(kv[i + 1]).toPath()) : kv[i + 1].getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write("--XyZ--\r\n".getBytes("UTF-8"));
        }
        return new org.json.JSONObject(new String(con.getInputStream().readAllBytes(), "UTF-8"));
    }

    /** A file of this name holding these bytes, in a folder of its own. */
    protected static java.io.File file(String name, byte[] data) throws Exception {
        java.io.File f = new java.io.File(java.nio.file.Files.createTempDirectory("upload").toFile(), name);
        java.nio.file.Files.write(f.toPath(), data);
        return f;
    }

    /** A user as the Registered screen would create one (the test's precondition, over HTTP like the app). */
    protected String register(String phone, String name, String password) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                "http://www.server.example:8050/service/api/open/user/registerUser").openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        String md5 = com.bralarel.ejianli.utils.MD5Utils.encode(password);
        c.getOutputStream().write(("{\"zone\":\"86\",\"phone\":\"" + phone + "\",\"phone_code\":\"1234\",\"name\":\"" + name
                + "\",\"thirdType\":\"0\",\"password\":\"" + md5 + "\",\"password2\":\"" + md5 + "\"}").getBytes("UTF-8"));
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        if (!body.contains("\"200\"")) throw new AssertionError(body);
        return String.valueOf(backend.store.find("users", "phone", phone).get("user_id"));
    }

    /** A project with the given members (the first is its admin), as the project endpoints keep it. */
    protected String createProject(String name, String... memberIds) {
        java.util.Map<String, Object> p = backend.store.insert("projects", "project_group_id");
        p.put("name", name);
        p.put("creator_id", memberIds[0]);
        for (int i = 0; i < memberIds.length; i++) {
            java.util.Map<String, Object> m = backend.store.insert("project_members", "id");
            m.put("project_group_id", p.get("project_group_id"));
            m.put("user_id", memberIds[i]);
            m.put("admin", i == 0 ? 1 : 0);
        }
        return (String) p.get("project_group_id");
    }

    private final java.util.List<ActivityController<?>> mains = new java.util.ArrayList<ActivityController<?>>();

    /**
     * Logs in through the Login screen and returns the MainActivity it opens. A main screen of an
     * earlier login closes first and its auto-login is off, as logging out leaves things in the app.
     */
    protected MainActivity login(String phone, String password) throws Exception {
        for (ActivityController<?> c : mains) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        mains.clear();
        com.bralarel.ejianli.utils.SpUtils.getInstance(RuntimeEnvironment.getApplication()).save("autologin", "NO");
        final Login login = startLogin();
        while (shadowOf(login).getNextStartedActivity() != null) ; // intents other screens left, e.g. a player's
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, MainActivity.class);
    }

    protected Login startLogin() {
        ActivityController<Login> c = Robolectric.buildActivity(Login.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The activity the given one started last, created and resumed. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent i = shadowOf(from).getNextStartedActivity();
        if (i == null || !type.getName().equals(i.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + " but got " + i);
        }
        ActivityController<T> c = Robolectric.buildActivity(type, i).setup();
        if (c.get() instanceof MainActivity) mains.add(c);
        T a = c.get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The view under v with this id (an Integer) or showing this text, or null. */
    protected static View find(View v, Object what) {
        if (what instanceof Integer ? v.getId() == (Integer) what
                : v instanceof TextView && what.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    /** The first view under v of this type, or null. */
    protected static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    protected static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Clicks the view under root showing this text. */
    protected static void clickText(View root, String text) {
        View v = find(root, text);
        org.junit.Assert.assertNotNull(text, v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The message bubble of a chat row (its last view). */
    protected static View bubble(android.widget.ListView l, int row) {
        ViewGroup r = (ViewGroup) l.getAdapter().getView(row, null, l);
        return r.getChildAt(r.getChildCount() - 1);
    }

    /** In the share picker opened from `from`, ticks the colleague with this name and shares, with the note if any. */
    protected com.bralarel.ejianli.base.project.historydata.ShareDetail shareWith(Activity from, String name, String note) throws Exception {
        com.bralarel.ejianli.ui.triggeredalerts.SelectPersonalActivity pick = next(from, com.bralarel.ejianli.ui.triggeredalerts.SelectPersonalActivity.class);
        android.widget.ListView people = (android.widget.ListView) pick.findViewById(R.id.xlv_select_personal);
        waitFor(() -> people.getAdapter() != null && people.getCount() > 2);
        for (int i = 0; i < people.getCount(); i++) {
            Object item = people.getItemAtPosition(i);
            if (item != null && item.toString().contains(name)) people.performItemClick(null, i, 0);
        }
        click(pick, R.id.tv_base_right1);
        com.bralarel.ejianli.base.project.historydata.ShareDetail share = next(pick, com.bralarel.ejianli.base.project.historydata.ShareDetail.class);
        if (note != null) type(share, R.id.et_describe_share, note);
        click(share, R.id.tv_share);
        return share;
    }

    /** Opens the Messages tab's only conversation. */
    protected com.bralarel.ejianli.addresslist.ChatActivity2 openOnlyChat(MainActivity main) throws Exception {
        click(main, R.id.rl_message);
        com.easemob.easeui.widget.EaseConversationList inbox = find(main.getWindow().getDecorView(), com.easemob.easeui.widget.EaseConversationList.class);
        waitFor(() -> inbox.getCount() == 1);
        inbox.performItemClick(null, 0, 0);
        return next(main, com.bralarel.ejianli.addresslist.ChatActivity2.class);
    }

    /** The home tab's view with this id or text, once it is there. */
    protected View inHome(MainActivity main, Object what) throws Exception {
        com.bralarel.ejianli.base.details.ProjectPager home = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.bralarel.ejianli.base.details.ProjectPager) home = (com.bralarel.ejianli.base.details.ProjectPager) f;
        }
        final View root = home.getView();
        waitFor(() -> find(root, what) != null);
        return find(root, what);
    }

    /** Hands the result the child screen set back to the screen that started it. */
    protected static void returnResult(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickItem(Activity a, int listId, int position) {
        android.widget.AbsListView list = (android.widget.AbsListView) a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button with this text in the dialog shown last. */
    protected static void clickInDialog(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        clickText(d.getWindow().getDecorView(), text);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
