package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu Map SDK initializer. There is no native engine to load: it only records
 * that the app initialised the SDK, with which application context.
 */
public class SDKInitializer {

    private static volatile Context sContext;

    public static void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    /** True once {@link #initialize(Context)} ran. */
    public static boolean isInitialized() {
        return sContext != null;
    }

    public static Context getContext() {
        return sContext;
    }
}
