package com.qiniu.pili.droid.streaming;

import android.content.Context;

/**
 * Stand-in for the Pili streaming environment set-up: keeps the application context.
 */
public class StreamingEnv {

    private static volatile Context sContext;

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    public static Context getContext() {
        return sContext;
    }
}
