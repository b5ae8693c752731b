/*
 * Sets up an Activity by reflection in three fixed steps. First it sets the layout from the
 * class-level ContentView, then it fills every InjectView field from findViewById, then it binds
 * OnClick methods as click listeners. Both later steps look views up in the layout the first step
 * installs, so an activity without ContentView must set its layout before calling inject. The
 * field and method scans walk from the runtime class up through its superclasses and stop before
 * Activity. Annotated members of app base classes are therefore handled, and framework classes are
 * never scanned.
 */
package com.lannovik.dida.droid.util.Inject;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 处理 ContentView、InjectView、OnClick 注解：
 * 设置类上 ContentView 给出的布局，把 InjectView 标注的字段赋为对应 id 的控件，
 * 并让 OnClick 列出的控件在点击时调用被标注的方法（方法可无参数，或接收被点击的 View）。
 * 在 Activity 的 onCreate 里 super.onCreate 之后调用。
 */
public class ViewInject {

    private ViewInject() {
    }

    public static void inject(Activity activity) {
        injectContentView(activity);
        injectViews(activity);
        injectEvents(activity);
    }

    private static void injectContentView(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            activity.setContentView(contentView.value());
        }
    }

    private static void injectViews(Activity activity) {
        // getDeclaredFields returns private fields of one class but not inherited ones, which is
        // why the superclass walk is explicit.
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                InjectView injectView = field.getAnnotation(InjectView.class);
                if (injectView == null) {
                    continue;
                }
                // An id that is not in the layout gives null, and null is still written into the
                // field without any report.
                View view = activity.findViewById(injectView.value());
                try {
                    field.setAccessible(true);
                    field.set(activity, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("can not inject " + field.getName(), e);
                }
            }
        }
    }

    private static void injectEvents(final Activity activity) {
        for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
            for (final Method method : c.getDeclaredMethods()) {
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick == null) {
                    continue;
                }
                method.setAccessible(true);
                // A method with exactly one parameter is called with the clicked View; any other
                // parameter count is invoked with no arguments.
                final boolean takesView = method.getParameterTypes().length == 1;
                for (int id : onClick.value()) {
                    View view = activity.findViewById(id);
                    // Ids that are not present in the layout are skipped silently, unlike
                    // InjectView fields, which get null.
                    if (view == null) {
                        continue;
                    }
                    // Classes are visited from the concrete class upward, and each
                    // setOnClickListener replaces the previous one. So when a subclass method and
                    // a superclass method list the same id, the superclass method stays bound.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (takesView) {
                                    method.invoke(activity, v);
                                } else {
                                    method.invoke(activity);
                                }
                            } catch (IllegalAccessException e) {
                                throw new IllegalStateException(e);
                            } catch (InvocationTargetException e) {
                                // The handler's own exception is unwrapped so a RuntimeException
                                // reaches the caller unchanged; checked ones are wrapped in
                                // IllegalStateException.
                                Throwable cause = e.getCause();
                                if (cause instanceof RuntimeException) {
                                    throw (RuntimeException) cause;
                                }
                                throw new IllegalStateException(cause);
                            }
                        }
                    });
                }
            }
        }
    }
}
