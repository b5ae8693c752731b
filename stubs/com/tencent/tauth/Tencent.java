package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the QQ connect SDK entry point (and the QQ app behind it). Sign-in and share answer
 * straight through the listener the app passes, on the main thread:
 * <ul>
 * <li>{@link #login} succeeds with a random openid (made on first sign-in for this app id and kept
 * until {@link #logout}) and a fresh access token valid for 90 days; the session is set.</li>
 * <li>{@link #shareToQQ} / {@link #shareToQzone} succeed ({"ret":0}). As with QQ, the answer comes
 * back as the activity result of request code {@link #REQUEST_QQ_SHARE} / {@link #REQUEST_QZONE_SHARE}
 * (through the stand-in AssistActivity); the app hands that result to {@link #onActivityResultData},
 * which gives it to the listener. Without an activity the listener is answered at once.</li>
 * </ul>
 * Every request is kept and readable through {@link #getRequests()}.
 */
public class Tencent {

    /** One request the app made: the action, its scope (sign-in) or parameters (share). */
    public static final class Request {
        public final String action;
        public final String scope;
        public final Bundle params;

        Request(String action, String scope, Bundle params) {
            this.action = action;
            this.scope = scope;
            this.params = params;
        }
    }

    /** Request codes of the share screens' results. */
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();
    private static final List<Request> requests = new ArrayList<Request>();

    private final String appId;
    private final Context context;
    private final QQToken token;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String signedInOpenId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
        this.token = new QQToken(appId);
    }

    public static synchronized Tencent createInstance(String appId, Context context) {
        Context app = context == null ? null : context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        Tencent t = instances.get(appId);
        // One instance per app id and application; a new application (e.g. the next test) starts
        // signed out.
        if (t == null || t.context != app) {
            t = new Tencent(appId, app);
            instances.put(appId, t);
        }
        return t;
    }

    /** The requests made through any instance, oldest first (for tests). */
    public static List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    public static void clearRequests() {
        synchronized (requests) {
            requests.clear();
        }
    }

    private static void keep(Request r) {
        synchronized (requests) {
            requests.add(r);
        }
    }

    /** Hands a share's answer (the activity result) to the listener; false for other results. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        String response = data == null ? null : data.getStringExtra(com.tencent.connect.common.AssistActivity.EXTRA_RESPONSE);
        if (resultCode != Activity.RESULT_OK || response == null) {
            listener.onCancel();
            return true;
        }
        try {
            listener.onComplete(new JSONObject(response));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), response));
        }
        return true;
    }

    public String getAppId() {
        return appId;
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /**
     * Unlike the QQ SDK, which opens QQ or a web page for the user, this signs in at once without
     * showing anything.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        keep(new Request("login", scope, null));
        final String openId;
        synchronized (this) {
            if (signedInOpenId == null) {
                signedInOpenId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            }
            openId = signedInOpenId;
        }
        final String accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        final String expiresIn = String.valueOf(90L * 24 * 3600);
        token.setAccessToken(accessToken, expiresIn);
        token.setOpenId(openId);
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject values = new JSONObject();
                        values.put("ret", 0);
                        values.put("openid", openId);
                        values.put("access_token", accessToken);
                        values.put("expires_in", expiresIn);
                        listener.onComplete(values);
                    } catch (JSONException e) {
                        listener.onError(new UiError(-1, e.getMessage(), null));
                    }
                }
            });
        }
        return 0;
    }

    public void logout(Context context) {
        keep(new Request("logout", null, null));
        synchronized (this) {
            signedInOpenId = null;
        }
        token.clear();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "shareToQQ", REQUEST_QQ_SHARE, params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, "shareToQzone", REQUEST_QZONE_SHARE, params, listener);
    }

    /**
     * The QQ SDK hands the share to QQ; here it never reaches QQ and always reports success.
     */
    private void share(Activity activity, String action, int requestCode, Bundle params, final IUiListener listener) {
        keep(new Request(action, null, params == null ? null : new Bundle(params)));
        if (activity != null) {
            Intent intent = new Intent(activity, com.tencent.connect.common.AssistActivity.class);
            intent.putExtra(com.tencent.connect.common.AssistActivity.EXTRA_ACTION, action);
            activity.startActivityForResult(intent, requestCode);
            return;
        }
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject ok = new JSONObject();
                    ok.put("ret", 0);
                    listener.onComplete(ok);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), null));
                }
            }
        });
    }
}
