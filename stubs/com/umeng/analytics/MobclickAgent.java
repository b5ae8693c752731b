package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the Umeng analytics agent (union of the 5.x and 6.x calls the app makes). Nothing
 * is collected or sent: page and event calls do nothing. Only the start-up configuration is kept,
 * so it can be read back.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL, E_UM_GAME, E_UM_ANALYTICS_OEM, E_UM_GAME_OEM
    }

    /** What the app starts analytics with: app key and channel. */
    public static class UMAnalyticsConfig {
        public final String mAppkey;
        public final String mChannelId;
        public final Context mContext;

        public UMAnalyticsConfig(Context context, String appKey, String channel) {
            this.mContext = context;
            this.mAppkey = appKey;
            this.mChannelId = channel;
        }
    }

    private static volatile UMAnalyticsConfig sConfig;
    private static volatile EScenarioType sScenario = EScenarioType.E_UM_NORMAL;

    public static void startWithConfigure(UMAnalyticsConfig config) {
        sConfig = config;
    }

    /** The configuration analytics was started with, or null. */
    public static UMAnalyticsConfig getConfig() {
        return sConfig;
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        if (type != null) {
            sScenario = type;
        }
    }

    public static EScenarioType getScenarioType() {
        return sScenario;
    }

    public static void enableEncrypt(boolean enable) {
    }

    public static void openActivityDurationTrack(boolean open) {
    }

    /**
     * Empty here; in the Umeng 5.x SDK this call fetches the online parameters set for the app in
     * the Umeng console.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    /**
     * Empty here, as is onPause; the Umeng SDK pairs the two calls to record sessions and their
     * length.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
    }

    public static void onEventBegin(Context context, String eventId) {
    }

    public static void onEventEnd(Context context, String eventId) {
    }

    public static void onEventDuration(Context context, String eventId, long duration) {
    }
}
