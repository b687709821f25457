package com.bralarel.ejianli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import com.bralarel.R;
import com.bralarel.ejianli.ui.registerlogin.Login;
import com.bralarel.ejianli.utils.SpUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AccountTest extends AppTestBase {

    @Test
    public void logInOpensMainWithItsTabs() throws Exception {
        String id = register("13800000001", "张三", "secret1");
        MainActivity main = login("13800000001", "secret1");
        assertNotNull(main.findViewById(R.id.main_viewpager));
        assertEquals(id, SpUtils.getInstance(RuntimeEnvironment.getApplication()).get("user_id", null));
        assertNotNull(SpUtils.getInstance(RuntimeEnvironment.getApplication()).get("token", null));
    }
}
