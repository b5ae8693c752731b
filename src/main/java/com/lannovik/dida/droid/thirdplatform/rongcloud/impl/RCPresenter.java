/*
 * Adapts the RongIM SDK to the app's IRCPresenter interface. connect and sendMessage wrap the
 * SDK's callbacks and forward each outcome to the app's own ConnectCallback or MessageCallback,
 * dropping extra SDK arguments such as error codes and message ids. disconnect closes the IM link
 * and then asks the system to kill the background process named io.rong.imlib.ipc.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud.impl;

import android.app.ActivityManager;
import android.content.Context;

import com.lannovik.dida.droid.thirdplatform.rongcloud.ConnectCallback;
import com.lannovik.dida.droid.thirdplatform.rongcloud.IRCPresenter;
import com.lannovik.dida.droid.thirdplatform.rongcloud.MessageCallback;
import com.lannovik.dida.droid.util.Logger;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

public class RCPresenter implements IRCPresenter {
    private static final String TAG = RCPresenter.class.getSimpleName();

    @Override
    public void connect(String token, final ConnectCallback callback) {
        // Each of the three SDK outcomes maps to exactly one app callback, and callback is
        // dereferenced without a check, so it must not be null.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onTokenIncorrect() {
                callback.onTokenIncorrect();
            }

            @Override
            public void onSuccess(String s) {
                callback.onConnectCompleted(s);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // The error code is only logged; the app callback receives no detail about which
                // failure happened.
                Logger.d("jdoe", "ErrorCode =" + errorCode.getValue());
                callback.onConnectError();
            }
        });
    }

    public static void killThisPackageIfRunning(Context context, String packageName) {
        // The literal "activity" is the value of Context.ACTIVITY_SERVICE, so this obtains the
        // ActivityManager.
        ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
        activityManager.killBackgroundProcesses(packageName);
    }

    @Override
    public void disconnect(Context context) {
        RongIM.getInstance().disconnect(false);

        killThisPackageIfRunning(context, "io.rong.imlib.ipc");
    }

    @Override
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent messageContent, String pushTitle, final MessageCallback callback) {
        // When the SDK instance is null nothing is sent and neither callback method runs, so the
        // caller gets no signal at all.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().sendMessage(type, targetId, messageContent, pushTitle, "", new RongIMClient.SendMessageCallback() {
                @Override
                public void onSuccess(Integer integer) {
                    callback.onSuccess();
                }

                @Override
                public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                    callback.onError();
                }
            });
        }
    }
}
