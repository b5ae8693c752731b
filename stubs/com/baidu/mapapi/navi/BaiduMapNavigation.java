package com.baidu.mapapi.navi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK navigation hand-off. There is no Baidu Map app: the request is
 * kept (see {@link #getRequests()}) and handed to whatever map app the device has, as a plain
 * {@code geo:} view intent for the end point. Without a map app nothing more happens.
 */
public class BaiduMapNavigation {

    private static volatile boolean supportWebNavi;
    private static final List<NaviParaOption> requests = Collections.synchronizedList(new ArrayList<NaviParaOption>());

    /**
     * The flag is only stored and read back: openBaiduMapNavi never consults it, so this stub does
     * not fall back to web navigation when no map app answers, unlike the real SDK, where setting
     * it allows that fallback.
     */
    public static void setSupportWebNavi(boolean support) {
        supportWebNavi = support;
    }

    public static boolean isSupportWebNavi() {
        return supportWebNavi;
    }

    public static boolean openBaiduMapNavi(NaviParaOption option, Context context) {
        if (option == null || context == null) {
            throw new IllegalArgumentException("para or context can not be null.");
        }
        if (option.getStartPoint() == null || option.getEndPoint() == null) {
            throw new IllegalArgumentException("start point or end point can not be null.");
        }
        requests.add(option);
        LatLng end = option.getEndPoint();
        String label = option.getEndName() == null ? "" : "(" + option.getEndName() + ")";
        Uri uri = Uri.parse("geo:" + end.latitude + "," + end.longitude + "?q="
                + end.latitude + "," + end.longitude + Uri.encode(label));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /** The navigation requests the app made, oldest first (for tests). */
    public static List<NaviParaOption> getRequests() {
        synchronized (requests) {
            return new ArrayList<NaviParaOption>(requests);
        }
    }

    public static void finish(Context context) {
    }
}
