package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Weibo SDK single-sign-on (and the Weibo app behind it). {@link #authorize}
 * answers the listener on the main thread with a successful sign-in: a numeric uid made on first
 * sign-in for the app key and kept for the process, a fresh access token valid for 30 days and a
 * refresh token. Every sign-in request is kept ({@link #getAuthorizeRequests()}). The answer does
 * not go through an activity result, so {@link #authorizeCallBack} has nothing to do.
 */
public class SsoHandler {

    private static final Map<String, String> uids = new HashMap<String, String>();
    private static final List<AuthInfo> authorizeRequests = new ArrayList<AuthInfo>();

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /** The sign-ins asked for, oldest first (for tests). */
    public static List<AuthInfo> getAuthorizeRequests() {
        synchronized (authorizeRequests) {
            return new ArrayList<AuthInfo>(authorizeRequests);
        }
    }

    /**
     * Unlike the Weibo SDK, which opens the Weibo app or a web page, this stub shows nothing and
     * posts a successful sign-in to the listener.
     */
    public void authorize(final WeiboAuthListener listener) {
        synchronized (authorizeRequests) {
            authorizeRequests.add(authInfo);
        }
        if (listener == null) {
            return;
        }
        String key = authInfo == null ? "" : String.valueOf(authInfo.getAppKey());
        final String uid;
        synchronized (uids) {
            String u = uids.get(key);
            if (u == null) {
                u = String.valueOf(1000000000L + (UUID.randomUUID().getMostSignificantBits() & 0xffffffffL) % 8999999999L);
                uids.put(key, u);
            }
            uid = u;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bundle values = new Bundle();
                values.putString("uid", uid);
                values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
                values.putString("refresh_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
                values.putString("expires_in", String.valueOf(30L * 24 * 3600));
                values.putString("phone_num", "");
                listener.onComplete(values);
            }
        });
    }

    /**
     * Does nothing, unlike the Weibo SDK, where this call from onActivityResult delivers the
     * sign-in answer.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
