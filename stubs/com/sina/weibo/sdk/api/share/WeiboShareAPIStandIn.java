package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Weibo share API object (and the Weibo app behind it). The app counts as
 * installed. Every share request is kept ({@link #getSentRequests()}) and answered as posted,
 * through the listener, on the main thread, with the access token the app sent. A request without
 * a message or token is answered with an error instead.
 */
public class WeiboShareAPIStandIn implements IWeiboShareAPI {

    private static final List<SendMultiMessageToWeiboRequest> sentRequests = new ArrayList<SendMultiMessageToWeiboRequest>();

    private final Context context;
    private final String appKey;
    private boolean registered;

    WeiboShareAPIStandIn(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    /** The share requests sent, oldest first (for tests). */
    public static List<SendMultiMessageToWeiboRequest> getSentRequests() {
        synchronized (sentRequests) {
            return new ArrayList<SendMultiMessageToWeiboRequest>(sentRequests);
        }
    }

    public static void clearSentRequests() {
        synchronized (sentRequests) {
            sentRequests.clear();
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public boolean isRegistered() {
        return registered;
    }

    @Override
    public boolean registerApp() {
        registered = appKey != null && !appKey.isEmpty();
        return registered;
    }

    @Override
    public boolean isWeiboAppInstalled() {
        // Always true, whereas the SDK checks for the Weibo app on the device.
        return true;
    }

    @Override
    public boolean isSupportWeiboPay() {
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, final SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
                               final String token, final WeiboAuthListener listener) {
        if (request == null) {
            return false;
        }
        synchronized (sentRequests) {
            // Requests go into one static list shared by every instance and kept until
            // clearSentRequests.
            sentRequests.add(request);
        }
        if (listener == null) {
            return true;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (request.multiMessage == null || token == null || token.isEmpty()) {
                    listener.onWeiboException(new WeiboException("share failed: no message or token"));
                    return;
                }
                Bundle values = new Bundle();
                values.putString("access_token", token);
                // The answer is made here rather than by the Weibo app: the caller's own token
                // comes back with a 30-day expiry (30 × 24 × 3600 = 2592000 seconds).
                values.putString("expires_in", String.valueOf(30L * 24 * 3600));
                listener.onComplete(values);
            }
        });
        return true;
    }
}
