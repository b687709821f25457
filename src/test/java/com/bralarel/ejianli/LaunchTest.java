/*
 * Checks that starting the app opens the Login screen and that its username, password, login,
 * register, forgotten-password and three sign-in option views all exist and are visible.
 */
package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import com.bralarel.R;
import com.bralarel.ejianli.ui.registerlogin.Login;

import org.junit.Test;

public class LaunchTest extends AppTestBase {

    @Test
    public void launcherOpensLoginWithItsFields() {
        Login login = startLogin();
        for (int id : new int[]{R.id.et_username, R.id.et_password, R.id.btn_login, R.id.tv_register,
                R.id.tv_miss_pwd, R.id.tv_qq, R.id.tv_weixin, R.id.tv_facebook}) {
            assertNotNull(login.findViewById(id));
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }
        // The username field is expected to start empty, so a fresh start fills in no remembered
        // account.
        assertEquals("", ((android.widget.EditText) login.findViewById(R.id.et_username)).getText().toString());
    }
}
