package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng social log: writes to android.util.Log while {@link #LOG} is on.
 */
public class Log {

    public static boolean LOG = false;

    public static void e(String tag, String msg) {
        if (LOG) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (LOG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (LOG) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }
}
