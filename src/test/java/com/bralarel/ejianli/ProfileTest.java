/*
 * Robolectric tests that drive the profile, settings and account screens through the app's UI,
 * then check both the text on screen and the rows the test backend holds. Each test registers its
 * own phone number, reaches its screen through the chain myTab, settings, profile or modifyTel,
 * and takes each following screen with next from the activity that started it. Values edited in a
 * child screen reach the parent through returnResult, and only after that does a test wait for the
 * parent's text. Stored state is read back through user, which looks a row up by phone in
 * backend.store.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bralarel.R;
import com.bralarel.ejianli.bean.WXEvent;
import com.bralarel.ejianli.ui.AutographNetActivity;
import com.bralarel.ejianli.ui.LookAutographNetActivity;
import com.bralarel.ejianli.ui.personnel.center.AccountSettingActivity;
import com.bralarel.ejianli.ui.personnel.center.ModifyPasswordActivity;
import com.bralarel.ejianli.ui.personnel.center.ModifyTelActivity;
import com.bralarel.ejianli.ui.personnel.center.PersonalInformationActivity;
import com.bralarel.ejianli.ui.personnel.center.PersonalInformationEditActivity;
import com.bralarel.ejianli.ui.personnel.center.SettingActivity;
import com.bralarel.ejianli.ui.registerlogin.Login;
import com.bralarel.ejianli.utils.UtilVar;
import com.bralarel.ejianli.view.TuYaView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

public class ProfileTest extends AppTestBase {

    /**
     * Looks the user row up by phone. It can return null: the phone-change test expects that once
     * the old number is no longer bound to anyone.
     */
    private Map<String, Object> user(String phone) {
        return backend.store.find("users", "phone", phone);
    }

    /** Registers, logs in and opens the "my" tab. */
    private MainActivity myTab(String phone, String password) throws Exception {
        // Only the phone and password vary between callers, so each test passes its own number to
        // keep its user row apart from the others.
        register(phone, "王五", password);
        MainActivity main = login(phone, password);
        // Switching to the "my" tab before returning lets callers click its rows, such as settings
        // or personal information, straight away.
        click(main, R.id.rl_my);
        return main;
    }

    private SettingActivity settings(String phone, String password) throws Exception {
        MainActivity main = myTab(phone, password);
        click(main, R.id.ll_setting);
        return next(main, SettingActivity.class);
    }

    private PersonalInformationActivity profile(String phone) throws Exception {
        // The profile chain always uses the password "pw".
        MainActivity main = myTab(phone, "pw");
        click(main, R.id.ll_personal_information);
        final PersonalInformationActivity info = next(main, PersonalInformationActivity.class);
        // The phone row is filled asynchronously, so this waits for it to show the registered
        // number before any row is clicked.
        waitFor(() -> phone.equals(text(info, R.id.tv_tel)));
        return info;
    }

    /** Types into the editor the row opens, confirms, and hands its result back. */
    private void edit(PersonalInformationActivity info, int row, String value) throws Exception {
        click(info, row);
        final PersonalInformationEditActivity edit = next(info, PersonalInformationEditActivity.class);
        type(edit, R.id.et, value);
        click(edit, R.id.bt_ok);
        // Waiting for the editor to finish comes before the toast check, so the check runs after
        // the save has answered.
        waitFor(edit::isFinishing);
        assertEquals("修改成功", lastToast());
        // Hands the editor's result back to the profile screen; callers then wait for the matching
        // row to show the new value.
        returnResult(info, edit);
    }

    @Test
    public void editEmailLicenceAndAvatar() throws Exception {
        final PersonalInformationActivity info = profile("13900000001");
        edit(info, R.id.ll_email, "wang@example.com");
        waitFor(() -> "wang@example.com".equals(text(info, R.id.tv_email)));
        edit(info, R.id.ll_driver_license, "B2-123456");
        waitFor(() -> "B2-123456".equals(text(info, R.id.tv_driver_license)));
        // These assertions check the backend as well as the screen, under the keys email and
        // driver_license.
        assertEquals("wang@example.com", user("13900000001").get("email"));
        assertEquals("B2-123456", user("13900000001").get("driver_license"));

        // A small file is written in the app cache so that the Uri handed back below points at
        // real content.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        click(info, R.id.ll_icon);
        clickInDialog(info.getString(R.string.photo_album));
        // Choosing the album has to start an ACTION_PICK for a result. The test then answers it
        // with RESULT_OK and the file's Uri.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is asynchronous. The stored user_pic value ends with the file name once the
        // backend has saved it, and the success toast comes after that.
        waitFor(() -> String.valueOf(user("13900000001").get("user_pic")).endsWith("face.jpg"));
        waitFor(() -> "修改成功".equals(lastToast()));
    }

    @Test
    public void drawAndUploadASignatureThenSeeIt() throws Exception {
        PersonalInformationActivity info = profile("13900000002");
        click(info, R.id.ll_personal_signature);
        final AutographNetActivity pad = next(info, AutographNetActivity.class);
        // The drawing view is taken from the pad so that touch events can be sent to it directly.
        TuYaView ty = (TuYaView) pad.findViewById(R.id.ty_content);
        long t = SystemClock.uptimeMillis();
        // All three events share one down time and are 10 ms apart, so they form a single stroke
        // from (5,5) through (40,30) to (60,50). That stroke makes getEmpty false.
        ty.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ty.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 40, 30, 0));
        ty.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 60, 50, 0));
        assertFalse(ty.getEmpty());
        click(pad, R.id.iv_submit);
        waitFor(pad::isFinishing);
        // This toast's text is read from the tv_toast view inside the latest toast's custom view.
        assertEquals("上传成功", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast)).getText().toString());
        String url = String.valueOf(user("13900000002").get("signature"));
        // The URL is passed as the failure message, so a mismatch shows what was stored.
        assertTrue(url, url.endsWith("myauth.png"));
        // After a successful upload, the pad starts the screen that shows the signature.
        final LookAutographNetActivity look = next(pad, LookAutographNetActivity.class);
        // Waits until the shown image view has been given a positive height.
        waitFor(() -> look.findViewById(R.id.iv_auth).getLayoutParams().height > 0);
    }

    @Test
    public void changePasswordWithTheSmsCodeThenLogInWithIt() throws Exception {
        SettingActivity settings = settings("13900000003", "old");
        click(settings, R.id.ll_modify_password);
        final ModifyPasswordActivity modify = next(settings, ModifyPasswordActivity.class);
        type(modify, R.id.et_tel, "13900000003");
        // A code is requested before one is typed. Every code-gated test here types 1234.
        click(modify, R.id.bt_get_verification_code);
        type(modify, R.id.et_verification_code, "1234");
        type(modify, R.id.et_input_password, "new");
        type(modify, R.id.et_confirm_password, "new");
        click(modify, R.id.bt_ok);
        waitFor(modify::isFinishing);
        assertEquals("修改成功", lastToast());
        // After the change, the stored old login is expected to be refused with a wrong-password
        // message.
        logInAgain("13900000003", "new", "密码错误");
    }

    /** A new start: the stored login no longer works (its message shows), the new one does. */
    private void logInAgain(String phone, String password, final String refused) throws Exception {
        final Login login = startLogin();
        // On a fresh start the stored login is tried first. Its refusal text is awaited before the
        // new details are typed.
        waitFor(() -> refused.equals(lastToast()));
        type(login, R.id.et_username, phone);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_login);
        // Login starts the next activity asynchronously, so this waits until one has been started
        // before checking that it is MainActivity.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, MainActivity.class);
    }

    @Test
    public void passwordFormChecksItsFieldsBeforeSending() throws Exception {
        SettingActivity settings = settings("13900000004", "old");
        // The stored password is kept so the test can prove at the end that no refused attempt
        // changed it.
        String stored = String.valueOf(user("13900000004").get("password"));
        click(settings, R.id.ll_modify_password);
        ModifyPasswordActivity modify = next(settings, ModifyPasswordActivity.class);
        type(modify, R.id.et_tel, "13900000004");
        click(modify, R.id.bt_ok);
        // With the phone filled in, an empty code is reported before an empty password.
        assertEquals("验证码不能为空", lastToast());
        type(modify, R.id.et_verification_code, "1234");
        click(modify, R.id.bt_ok);
        assertEquals("密码不能为空", lastToast());
        type(modify, R.id.et_input_password, "a1");
        type(modify, R.id.et_confirm_password, "a2");
        click(modify, R.id.bt_ok);
        assertEquals("两次输入的密码不一致", lastToast());
        // The passwords still differ (a1 and a2), yet clearing the phone brings up the empty-phone
        // message, so the phone check runs before the match check.
        type(modify, R.id.et_tel, "");
        click(modify, R.id.bt_ok);
        assertEquals("手机号不能为空", lastToast());
        // Each refusal comes from the form itself: the screen stays open and the stored password
        // is unchanged.
        assertFalse(modify.isFinishing());
        assertEquals(stored, user("13900000004").get("password"));
    }

    private ModifyTelActivity modifyTel(String phone) throws Exception {
        SettingActivity settings = settings(phone, "pw");
        click(settings, R.id.ll_acount_setting);
        AccountSettingActivity account = next(settings, AccountSettingActivity.class);
        // Waits for the account screen to show the phone before tapping the change-phone row.
        waitFor(() -> phone.equals(text(account, R.id.tv_tel)));
        click(account, R.id.ll_modify_tel);
        return next(account, ModifyTelActivity.class);
    }

    @Test
    public void changeTheBoundPhoneThenLogInWithIt() throws Exception {
        final ModifyTelActivity tel = modifyTel("13900000005");
        type(tel, R.id.et_tel, "13900000055");
        type(tel, R.id.et_verification_code, "1234");
        click(tel, R.id.bt_ok);
        waitFor(tel::isFinishing);
        assertEquals("修改成功", lastToast());
        // After the change no row is found under the old number, so the user's phone itself was
        // replaced rather than a second user being added.
        assertEquals(null, user("13900000005"));
        // The stored login still carries the old number, which is now unknown. Login must then
        // succeed with the new number and the unchanged password.
        logInAgain("13900000055", "pw", "用户不存在");
    }

    @Test
    public void aPhoneOfAnotherUserOrNoCodeIsRefused() throws Exception {
        // A second user already holds the number this test tries to switch to.
        register("13900000066", "赵六", "pw");
        final ModifyTelActivity tel = modifyTel("13900000006");
        type(tel, R.id.et_tel, "13900000066");
        click(tel, R.id.bt_ok);
        // An empty code is refused before any request, even though the target number is taken.
        assertEquals("验证码不能为空", lastToast());
        type(tel, R.id.et_verification_code, "1234");
        click(tel, R.id.bt_ok);
        // The duplicate number is refused only once the backend answers, so this waits for the
        // message. The other user's row stays as it was.
        waitFor(() -> "用户已存在".equals(lastToast()));
        assertFalse(tel.isFinishing());
        assertEquals("赵六", user("13900000066").get("name"));
    }

    @Test
    public void bindWeChatThenUnbindIt() throws Exception {
        SettingActivity settings = settings("13900000007", "pw");
        click(settings, R.id.ll_acount_setting);
        final AccountSettingActivity account = next(settings, AccountSettingActivity.class);
        waitFor(() -> "未绑定".equals(text(account, R.id.tv_wechat_state)));
        click(account, R.id.ll_wechat);
        // the event WXEntryActivity posts once WeChat has answered the authorisation
        account.onEvent(new WXEvent("wx-open-7", "微信用户"));
        waitFor(() -> "已绑定".equals(text(account, R.id.tv_wechat_state)));
        assertEquals("wx-open-7", user("13900000007").get("wechat"));
        // Binding WeChat leaves the QQ state unbound.
        assertEquals("未绑定", text(account, R.id.tv_qq_bound_state));

        // A second tap on the bound row asks for confirmation. Confirming unbinds, closes the
        // account screen and stores an empty string under wechat.
        click(account, R.id.ll_wechat);
        clickInDialog(account.getString(R.string.yes));
        waitFor(account::isFinishing);
        assertEquals("", user("13900000007").get("wechat"));
    }

    @Test
    public void sendFeedbackButNotEmptyText() throws Exception {
        SettingActivity settings = settings("13900000008", "pw");
        click(settings, R.id.ll_feedback);
        final PersonalInformationEditActivity edit = next(settings, PersonalInformationEditActivity.class);
        // Text made only of spaces counts as empty.
        type(edit, R.id.et, "   ");
        click(edit, R.id.bt_ok);
        assertEquals("编辑内容不能为空", lastToast());
        type(edit, R.id.et, "签名板太小");
        click(edit, R.id.bt_ok);
        waitFor(edit::isFinishing);
        assertEquals("反馈成功", lastToast());
        // Takes the first feedback row, which assumes this test's feedback is the only one stored.
        Map<String, Object> f = backend.store.table("feedback").get(0);
        assertEquals("签名板太小", f.get("content"));
        // The feedback is linked to the sender through the same user_id as the user row.
        assertEquals(user("13900000008").get("user_id"), f.get("user_id"));
    }

    @Test
    public void aBadEmailIsNotSent() throws Exception {
        PersonalInformationActivity info = profile("13900000009");
        click(info, R.id.ll_email);
        PersonalInformationEditActivity edit = next(info, PersonalInformationEditActivity.class);
        type(edit, R.id.et, "not-an-email");
        click(edit, R.id.bt_ok);
        assertEquals("邮箱格式不正确", lastToast());
        assertFalse(edit.isFinishing());
        // A newly registered user's email is an empty string, and the refused value is not stored.
        assertEquals("", user("13900000009").get("email"));
    }

    @Test
    public void clearTheCacheSwitchTheRingerAndSeeTheVersion() throws Exception {
        // Writes 2048 bytes under the cache root. The settings screen shows this as 2048 / 1024 =
        // "2.00KB".
        File cache = new File(UtilVar.CACHE_ROOT_PATH, "file");
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "a.pdf"))) {
            out.write(new byte[2048]);
        }
        SettingActivity settings = settings("13900000010", "pw");
        assertEquals("2.00KB", text(settings, R.id.tv_cache_number));
        assertEquals("1.0", text(settings, R.id.tv_version_number));

        AudioManager audio = (AudioManager) settings.getSystemService(Context.AUDIO_SERVICE);
        // The voice switch toggles between silent and normal. The vibration switch sets vibrate
        // mode.
        click(settings, R.id.iv_switch_voice);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        click(settings, R.id.iv_switch_voice);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        click(settings, R.id.iv_switch_shock);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // Confirming the clear-cache dialog resets the label to "0k" and deletes the whole cache
        // root folder, not just the file.
        click(settings, R.id.ll_clear_cacher);
        clickInDialog(settings.getString(R.string.yes));
        assertEquals("0k", text(settings, R.id.tv_cache_number));
        assertEquals("删除成功", lastToast());
        assertFalse(new File(UtilVar.CACHE_ROOT_PATH).exists());
    }
}
