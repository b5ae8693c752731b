package com.umeng.analytics;

/**
 * Stand-in for the Umeng analytics 5.x configuration. Nothing is sent, so there is nothing to
 * encrypt: the call does nothing.
 */
public class AnalyticsConfig {

    public static void enableEncrypt(boolean enable) {
    }
}
