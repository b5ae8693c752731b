package cn.shuzilm.core;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Shuzilm device-id SDK entry point. Nothing is fingerprinted or reported: the
 * values the app hands over are kept and can be read back.
 */
public class Main {

    private static final Map<String, String> data = new LinkedHashMap<String, String>();
    private static volatile String channel;
    private static volatile String custom;
    private static volatile boolean started;

    public static void setData(String key, String value) {
        synchronized (data) {
            data.put(key, value);
        }
    }

    public static void go(Context context, String channel, String custom) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Main.channel = channel;
        Main.custom = custom;
        started = true;
    }

    public static Map<String, String> getData() {
        synchronized (data) {
            return Collections.unmodifiableMap(new LinkedHashMap<String, String>(data));
        }
    }

    public static String getChannel() {
        return channel;
    }

    public static String getCustom() {
        return custom;
    }

    public static boolean isStarted() {
        return started;
    }
}
