package com.meituan.android.walle;

import android.content.Context;

/**
 * Stand-in for the Walle channel reader. The real reader takes the channel written into the APK
 * signing block; here there is no packed APK, so the channel is the one the system property
 * {@code dida.channel} names, and there is none (null) without it.
 */
public final class WalleChannelReader {

    public static final String PROPERTY = "dida.channel";

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        return getChannel(context, null);
    }

    public static String getChannel(Context context, String defaultChannel) {
        String channel = System.getProperty(PROPERTY);
        if (channel == null || channel.trim().isEmpty()) {
            return defaultChannel;
        }
        return channel.trim();
    }
}
