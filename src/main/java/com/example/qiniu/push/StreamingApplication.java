/*
 * Initializes the streaming library's environment once, using the application context, as the app
 * process starts.
 */
package com.example.qiniu.push;

import android.app.Application;

import com.qiniu.pili.droid.streaming.StreamingEnv;

public class StreamingApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        StreamingEnv.init(getApplicationContext());
    }
}
