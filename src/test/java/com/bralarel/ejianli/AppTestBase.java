package com.bralarel.ejianli;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bralarel.R;
import com.bralarel.ejianli.ui.registerlogin.Login;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Starts the backend replacement on 127.0.0.1:8050 and drives the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        backend = new BackendServer().start(8050);
    }

    @After
    public void stopBackend() {
        backend.stop();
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
        T a = Robolectric.buildActivity(type, i).setup().get();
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

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
