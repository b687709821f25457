// A small working replacement of xUtils 2 for this project: fills @ViewInject fields through findViewById.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Object handler, Activity activity) {
        inject(handler, activity, null);
    }

    public static void inject(Object handler, View view) {
        inject(handler, null, view);
    }

    private static void inject(Object handler, Activity activity, View view) {
        // The handler's own class and the app's base classes above it; the framework's classes hold no @ViewInject.
        for (Class<?> c = handler.getClass(); c != null; c = c.getSuperclass()) {
            String name = c.getName();
            if (name.startsWith("android.") || name.startsWith("java.")) {
                break;
            }
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null) {
                    continue;
                }
                View found = activity != null ? activity.findViewById(inject.value())
                        : view.findViewById(inject.value());
                try {
                    field.setAccessible(true);
                    field.set(handler, found);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot inject " + field, e);
                }
            }
        }
    }
}
