package com.umeng.fb;

import android.content.Context;

/**
 * Stand-in for the Umeng feedback agent: keeps the welcome text the app sets.
 */
public class FeedbackAgent {

    private final Context context;
    private String welcomeInfo;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void setWelcomeInfo(String welcomeInfo) {
        this.welcomeInfo = welcomeInfo;
    }

    public String getWelcomeInfo() {
        return welcomeInfo;
    }
}
