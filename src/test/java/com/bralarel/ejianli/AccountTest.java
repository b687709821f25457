/*
 * Drives the sign-in screens end to end under Robolectric against the in-process backend from
 * AppTestBase: logging in, rejected logins, auto-login from a stored session, registration,
 * password reset, WeChat sign-in, approving a web login by QR scan and signing out. Each test
 * creates its users through register, then checks the toasts, the started activities, the SpUtils
 * prefs the app writes and the records in backend.store.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.bralarel.R;
import com.bralarel.ejianli.bean.WXEvent;
import com.bralarel.ejianli.ui.RegisterSelectCountryActivity;
import com.bralarel.ejianli.ui.Registered;
import com.bralarel.ejianli.ui.ScanLogin;
import com.bralarel.ejianli.ui.personnel.center.ModifyPasswordActivity;
import com.bralarel.ejianli.ui.personnel.center.SettingActivity;
import com.bralarel.ejianli.ui.registerlogin.Login;
import com.bralarel.ejianli.utils.MD5Utils;
import com.bralarel.ejianli.utils.SpUtils;
import com.easemob.easeui.widget.EaseTitleBar;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zbar.lib.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class AccountTest extends AppTestBase {

    /**
     * This is the SpUtils instance the app uses under the Robolectric application, so assertions
     * read what the screens stored.
     */
    private static SpUtils prefs() {
        return SpUtils.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void logInOpensMainWithItsTabsAndStoresTheSession() throws Exception {
        String id = register("13800000001", "张三", "secret1");
        MainActivity main = login("13800000001", "secret1");
        assertNotNull(main.findViewById(R.id.main_viewpager));
        assertEquals(id, prefs().get("user_id", null));
        assertNotNull(backend.store.userByToken(prefs().get("token", null)));
        assertEquals("YES", prefs().get("autologin", null));
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowTheirMessages() throws Exception {
        register("13800000002", "李四", "right");
        final Login login = startLogin();
        // Empty fields are rejected before any request, so this toast is checked at once; the
        // wrong password is answered by the backend, so its 4103 message is awaited.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.username_or_password_cannot_empty), lastToast());
        type(login, R.id.et_username, "13800000002");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.btn_login);
        waitFor(() -> login.getString(R.string.errocode_4103).equals(lastToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void unreviewedAndIllegalUsersStayOnLogin() throws Exception {
        register("13800000003", "王五", "pw");
        Map<String, Object> user = backend.store.find("users", "phone", "13800000003");
        // Each pair is a status written into the stored user and the message expected for it: 0
        // gives user_not_reviewed and 3 gives illegal_user.
        for (Object[] c : new Object[][]{{0, R.string.user_not_reviewed}, {3, R.string.illegal_user}}) {
            user.put("status", c[0]);
            final Login login = startLogin();
            type(login, R.id.et_username, "13800000003");
            type(login, R.id.et_password, "pw");
            click(login, R.id.btn_login);
            final String expected = login.getString((Integer) c[1]);
            waitFor(() -> expected.equals(lastToast()));
            assertNull(shadowOf(login).getNextStartedActivity());
            // Neither status may start MainActivity or set autologin, so the next launch still
            // shows the login form.
            assertNull(prefs().get("autologin", null));
        }
    }

    @Test
    public void nextStartLogsInFromTheStoredPrefs() throws Exception {
        register("13800000004", "赵六", "pw4");
        login("13800000004", "pw4");
        final Login again = startLogin();
        // peek leaves the intent in place for the get below; the second Login, started after the
        // first login stored its prefs, opens MainActivity with nothing typed.
        waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerWithPhoneAndCodeThenLogIn() throws Exception {
        Login login = startLogin();
        click(login, R.id.tv_register);
        Registered reg = next(login, Registered.class);
        click(reg, R.id.ll_area);
        RegisterSelectCountryActivity countries = next(reg, RegisterSelectCountryActivity.class);
        // Picking the first country and handing the result back to Registered fills the area
        // before the phone number is typed.
        clickItem(countries, R.id.country_lvcountry, 0);
        returnResult(reg, countries);
        type(reg, R.id.et_user_name, "孙七");
        type(reg, R.id.et_phone_forget, "13800000005");
        click(reg, R.id.bt_get_verification_code);
        type(reg, R.id.et_verification_code, "1234");
        type(reg, R.id.et_input_password, "pw5");
        // A confirmation that differs from the password is caught on the screen with a toast; the
        // corrected one goes through and finishes the screen.
        type(reg, R.id.et_confirm_password, "pw6");
        click(reg, R.id.bt_ok);
        assertEquals(reg.getString(R.string.password_two_inputs_inconsistent), lastToast());
        type(reg, R.id.et_confirm_password, "pw5");
        click(reg, R.id.bt_ok);
        waitFor(reg::isFinishing);
        // The backend keeps MD5Utils.encode of the password, so the app and the store must agree
        // on that hash for the final login to pass.
        assertEquals(MD5Utils.encode("pw5"), backend.store.find("users", "phone", "13800000005").get("password"));
        login("13800000005", "pw5");
    }

    @Test
    public void resetForgottenPasswordThenLogInWithTheNewOne() throws Exception {
        register("13800000006", "周八", "old");
        Login login = startLogin();
        click(login, R.id.tv_miss_pwd);
        ModifyPasswordActivity reset = next(login, ModifyPasswordActivity.class);
        click(reset, R.id.ll_area);
        RegisterSelectCountryActivity countries = next(reset, RegisterSelectCountryActivity.class);
        clickItem(countries, R.id.country_lvcountry, 0);
        returnResult(reset, countries);
        type(reset, R.id.et_tel, "13800000006");
        type(reset, R.id.et_verification_code, "1234");
        type(reset, R.id.et_input_password, "new");
        type(reset, R.id.et_confirm_password, "new");
        click(reset, R.id.bt_ok);
        waitFor(reset::isFinishing);
        login("13800000006", "new");
    }

    @Test
    public void weChatLoginOfAnUnboundAccountOpensRegisteredWithItsId() throws Exception {
        final Login login = startLogin();
        // A WXEvent posted on the default EventBus reaches Login as the WeChat result; an openid
        // bound to no account sends Login to Registered with the openid as thirdID and thirdType
        // 2.
        EventBus.getDefault().post(new WXEvent("wx-openid-1", "微信用户"));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent i = shadowOf(login).peekNextStartedActivity();
        assertEquals(Registered.class.getName(), i.getComponent().getClassName());
        assertEquals("wx-openid-1", i.getStringExtra("thirdID"));
        assertEquals("2", i.getStringExtra("thirdType"));
        login.finish();
    }

    @Test
    public void scanAWebLoginCodeAndApproveIt() throws Exception {
        register("13800000007", "吴九", "pw7");
        MainActivity main = login("13800000007", "pw7");
        click(main, R.id.rl_message);
        EaseTitleBar bar = find(main.getWindow().getDecorView(), EaseTitleBar.class);
        // The last child of the message tab's title bar opens a popup, found among the views of
        // the window manager shadow, and its tv_add_meet entry starts the scanner.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        for (View w : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
            if (w.findViewById(R.id.tv_add_meet) != null) w.findViewById(R.id.tv_add_meet).performClick();
        }
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // CaptureActivity is built by hand from that intent plus qr_image_path, pointing it at a
        // generated code image; decoding a web-login code leads to ScanLogin.
        Activity capture = Robolectric.buildActivity(CaptureActivity.class,
                scan.putExtra("qr_image_path", qrImage("web-login-uuid-1"))).setup().get();
        ScanLogin approve = next(capture, ScanLogin.class);
        click(approve, R.id.btn_confirm);
        waitFor(approve::isFinishing);
        assertEquals("登录成功！", lastToast());
        // Approval must show the success toast and set the scan_logins record for that uuid to
        // status 1.
        assertEquals("1", backend.store.find("scan_logins", "uuid", "web-login-uuid-1").get("status"));
    }

    @Test
    public void logOutFromSettingsReturnsToLogin() throws Exception {
        register("13800000008", "郑十", "pw8");
        MainActivity main = login("13800000008", "pw8");
        String token = prefs().get("token", null);
        click(main, R.id.rl_my);
        click(main, R.id.ll_setting);
        SettingActivity settings = next(main, SettingActivity.class);
        click(settings, R.id.bt_sign_out);
        // Signing out needs the confirm dialog; afterwards Login is started, token and autologin
        // are both cleared locally, and the old token no longer resolves to a user.
        clickInDialog(settings.getString(R.string.yes));
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        next(settings, Login.class);
        assertNull(prefs().get("token", null));
        assertNull(prefs().get("autologin", null));
        assertNull(backend.store.userByToken(token));
    }

    private static String qrImage(String text) throws Exception {
        // Encodes text as a 200 by 200 QR matrix, paints set modules opaque black and the rest
        // white, saves the image as a PNG in a temp file and returns its absolute path; quality
        // 100 has no effect on lossless PNG.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bmp = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) bmp.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        }
        File f = File.createTempFile("qrcode", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }
}
