/*
 * Stand-in for xUtils 2's ViewUtils: binds @ViewInject fields and @OnClick methods by reflection,
 * looking the ids up in an activity's window or in a given view. Fields and methods of the
 * handler's class and of its project superclasses are bound (any visibility); ids not found in
 * the root are left alone, so a second inject with a header view keeps the first bindings.
 */
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

    public static void inject(Activity activity) {
        inject(activity, activity.getWindow().getDecorView());
    }

    public static void inject(Object handler, View root) {
        // Superclasses first, so that the handler's own class has the last word on an id.
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> c = handler.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
            classes.add(0, c);
        }
        try {
            for (Class<?> c : classes) {
                for (Field field : c.getDeclaredFields()) {
                    ViewInject inject = field.getAnnotation(ViewInject.class);
                    if (inject != null) {
                        View view = root.findViewById(inject.value());
                        if (view != null) {
                            field.setAccessible(true);
                            field.set(handler, view);
                        }
                    }
                }
                for (Method method : c.getDeclaredMethods()) {
                    OnClick onClick = method.getAnnotation(OnClick.class);
                    if (onClick != null) {
                        method.setAccessible(true);
                        for (int id : onClick.value()) {
                            View view = root.findViewById(id);
                            if (view != null) {
                                view.setOnClickListener(new MethodClickListener(handler, method));
                            }
                        }
                    }
                }
            }
        } catch (IllegalAccessException e) {
            // This stub throws here, while xUtils logs a failed binding and carries on.
            throw new IllegalStateException(e);
        }
    }

    private static boolean isFramework(Class<?> c) {
        String name = c.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.")
                || name.startsWith("com.android.") || name.startsWith("dalvik.");
    }

    private static class MethodClickListener implements View.OnClickListener {
        private final Object handler;
        private final Method method;

        MethodClickListener(Object handler, Method method) {
            this.handler = handler;
            this.method = method;
        }

        @Override
        public void onClick(View v) {
            try {
                method.invoke(handler, v);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
