package com.umeng.update;

import android.content.Context;

/**
 * Stand-in for the Umeng update agent. There is no update server: an update check finds nothing
 * new, so nothing is shown. The UI style is kept.
 */
public class UmengUpdateAgent {

    private static volatile int sUpdateUIStyle;

    /**
     * Empty here; Umeng's agent asks its server for a newer app version.
     */
    public static void update(Context context) {
    }

    public static void silentUpdate(Context context) {
    }

    public static void setUpdateUIStyle(int style) {
        sUpdateUIStyle = style;
    }

    public static int getUpdateUIStyle() {
        return sUpdateUIStyle;
    }
}
