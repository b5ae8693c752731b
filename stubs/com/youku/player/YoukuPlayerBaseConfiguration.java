package com.youku.player;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Youku player configuration base the app subclasses. There is no Youku player;
 * the configuration keeps the application context and asks the subclass for its settings.
 */
public abstract class YoukuPlayerBaseConfiguration {

    protected final Context context;

    public YoukuPlayerBaseConfiguration(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public Context getContext() {
        return context;
    }

    /** The activity shown while a video is being cached. */
    public abstract Class<? extends Activity> getCachingActivityClass();

    /** The activity listing cached videos. */
    public abstract Class<? extends Activity> getCachedActivityClass();

    /** Where downloads go; null for the player's default. */
    public abstract String configDownloadPath();
}
