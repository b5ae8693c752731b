package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek engine set-up: keeps the application context and the set-up text
 * ("appid=...").
 */
public class SpeechUtility {

    private static volatile SpeechUtility sUtility;

    private final Context context;
    private final String params;

    private SpeechUtility(Context context, String params) {
        this.context = context;
        this.params = params;
    }

    /**
     * Only stores context and parameters; unlike the iFlytek SDK, this starts no speech engine.
     */
    public static synchronized SpeechUtility createUtility(Context context, String params) {
        Context app = context == null ? null : context.getApplicationContext();
        sUtility = new SpeechUtility(app != null ? app : context, params);
        return sUtility;
    }

    public static SpeechUtility getUtility() {
        return sUtility;
    }

    public Context getContext() {
        return context;
    }

    public String getParams() {
        return params;
    }
}
