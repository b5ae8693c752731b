package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ connect SDK profile request. There is no QQ server: for a valid session the
 * listener gets, on the main thread, a profile made from the session alone: the nickname is "QQ"
 * plus the end of the openid, and gender, places and picture are empty. Without a valid session
 * the listener gets an error.
 */
public class UserInfo {

    private final Context context;
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.context = context;
        this.token = token;
    }

    /**
     * Unlike the QQ SDK, which fetches the profile from QQ's server, this stub makes no request
     * and builds the profile from the openid alone.
     */
    public void getUserInfo(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || !token.isSessionValid() || token.getOpenId() == null) {
                    listener.onError(new UiError(100030, "session invalid", "login first"));
                    return;
                }
                String openId = token.getOpenId();
                try {
                    JSONObject profile = new JSONObject();
                    profile.put("ret", 0);
                    profile.put("msg", "");
                    profile.put("nickname", "QQ" + openId.substring(Math.max(0, openId.length() - 6)));
                    profile.put("gender", "");
                    profile.put("province", "");
                    profile.put("city", "");
                    profile.put("figureurl_qq_1", "");
                    profile.put("figureurl_qq_2", "");
                    listener.onComplete(profile);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
