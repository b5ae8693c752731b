/*
 * Adapts the RongIM SDK to the IRCPresenter interface, forwarding each SDK callback to the app's
 * own callback types. connect passes the SDK's three connect outcomes straight through, and
 * sendMessage reports only success or failure, dropping the codes the SDK supplies. disconnect
 * drops the connection first and then asks the system to kill the background process registered
 * under the package name it passes. No state is kept between calls; each call goes through
 * RongIM's static entry or its getInstance() object.
 */
package com.lannovik.thirdplatform.rongcloud.impl;

import android.app.ActivityManager;
import android.content.Context;

import com.lannovik.dida.droid.util.Logger;
import com.lannovik.thirdplatform.rongcloud.ConnectCallback;
import com.lannovik.thirdplatform.rongcloud.IRCPresenter;
import com.lannovik.thirdplatform.rongcloud.MessageCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/**
 * 融云 IM 实现
 */
public class RCPresenter implements IRCPresenter {

    private static final String      TAG = "RCPresenter";

    /**
     * Each SDK outcome maps one-to-one onto ConnectCallback, so the callback must be non-null
     * before any result arrives.
     */
    @Override
    public void connect(String token, final ConnectCallback callback) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userId) {
                // rong cloud Id
                callback.onConnectCompleted(userId);
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // Only the numeric value of the error code is logged; the full ErrorCode object is
                // still handed to the callback.
                Logger.d("dev_user","ErrorCode ="+e.getValue());
                // connect error
                callback.onConnectError(e);
            }

            @Override
            public void onTokenIncorrect() {
                // token incorrect
                callback.onTokenIncorrect();
            }
        });
    }

    /**
     * 杀死指定包名的后台进程
     * @param context
     * @param packageName
     */
    public static void killThisPackageIfRunning(final Context context, String packageName) {

        // killBackgroundProcesses only affects processes in the background, and Android requires
        // the KILL_BACKGROUND_PROCESSES permission for it.
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(packageName);
    }

    /**
     * The client is disconnected before its separate process is killed, so the kill does not cut
     * off an open connection mid-call.
     */
    @Override
    public void disconnect(Context context) {
            RongIM.getInstance().disconnect(false);
            killThisPackageIfRunning(context,"io.rong.imlib.ipc");
        }

    @Override
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent, final MessageCallback callback) {
        // When no client exists, nothing is sent and neither callback method is ever invoked, so
        // the caller gets no result at all.
        if(RongIM.getInstance().getRongIMClient()!=null)
        {
            RongIM.getInstance().getRongIMClient()
                    .sendMessage(type, targetId, content, pushContent, "", new RongIMClient.SendMessageCallback() {
                        @Override
                        public void onSuccess(Integer integer) {
                            callback.onSuccess();
                        }

                        // Both the message id and the ErrorCode are discarded, so callers cannot
                        // tell one failure from another.
                        @Override
                        public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {

                            callback.onError();
                        }
                    });
        }
    }
}
