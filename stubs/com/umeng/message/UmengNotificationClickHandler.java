package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stand-in for the Umeng push notification click handler. {@link #handleMessage(Context, UMessage)}
 * is what a click on a push notification runs: a message with a custom payload goes to
 * {@link #dealWithCustomAction(Context, UMessage)}, which the app overrides.
 */
public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage message) {
        // Chooses by custom alone; the Umeng SDK chooses by the message's after-open action.
        if (message != null && message.custom != null) {
            dealWithCustomAction(context, message);
        } else {
            launchApp(context, message);
        }
    }

    public void dealWithCustomAction(Context context, UMessage message) {
    }

    public void launchApp(Context context, UMessage message) {
        if (context == null) {
            return;
        }
        android.content.Intent intent = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
