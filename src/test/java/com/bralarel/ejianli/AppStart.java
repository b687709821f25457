package com.bralarel.ejianli;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralarel.ejianli.ui.registerlogin.Login;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start (README): opens the launcher, Login, under Robolectric against the backend
 * replacement that `java -cp ... backend.BackendServer` runs, and prints what the screen shows.
 * Not part of the test run (its name is no test name); `mvn test -Dtest=AppStart` runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + login.getClass().getName());
        print(login.getWindow().getDecorView(), "");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 ? safeName(v) : "";
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\""
                + (((TextView) v).getHint() != null ? " hint=\"" + ((TextView) v).getHint() + "\"" : "") : "";
        System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }

    private static String safeName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return "";
        }
    }
}
