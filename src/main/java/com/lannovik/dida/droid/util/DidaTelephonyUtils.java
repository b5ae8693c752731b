/*
 * Answers three device questions for callers: it reads the screen width in pixels straight from
 * the display metrics, and it passes dp conversion and network connectivity unchanged to
 * DeviceUtils.
 */
package com.lannovik.dida.droid.util;

import android.content.Context;

/**
 * 屏幕宽度、dp 换算与网络状态（与 DeviceUtils 相同的做法，保留给原来的调用方）。
 */
public class DidaTelephonyUtils {

    private DidaTelephonyUtils() {
    }

    /**
     * 屏幕宽度，像素。
     */
    public static int getDeviceDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return DeviceUtils.dp2px(context, dp);
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceUtils.isNetworkConnected(context);
    }
}
