/*
 * Thin static wrappers over android.util.Log at debug, info and error levels. Every message goes
 * through String.valueOf, so a null message is logged as the text null instead of failing.
 */
package com.lannovik.dida.droid.util;

import android.util.Log;

/**
 * 日志输出，写到 android.util.Log。
 * 只给消息时，标签用调用处的类名（不带包名）。
 */
public class Logger {

    private static final String DEFAULT_TAG = "Dida";

    private Logger() {
    }

    public static void d(String msg) {
        Log.d(callerTag(), String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(callerTag(), String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(callerTag(), String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    /**
     * 调用 Logger 的类的简单类名；取不到时用默认标签。
     */
    private static String callerTag() {
        // The stack starts inside Logger (callerTag, then the d, i or e method), so the first
        // frame from another class is the caller. For a.b.MainActivity$1 the tag becomes
        // MainActivity once the package and the inner-class suffix are cut.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        for (StackTraceElement element : stack) {
            String className = element.getClassName();
            if (!className.equals(Logger.class.getName())) {
                String simple = className.substring(className.lastIndexOf('.') + 1);
                int inner = simple.indexOf('$');
                if (inner > 0) {
                    simple = simple.substring(0, inner);
                }
                return simple;
            }
        }
        return DEFAULT_TAG;
    }
}
