/*
 * Builds the users/show address, fetches it on a new thread with HttpURLConnection and hands the
 * body back on the main thread. show builds the URL, requestAsync owns the threading, get does the
 * blocking read and readAll turns the stream into text. Each call starts its own thread, so calls
 * may overlap and their answers arrive in completion order.
 */
package com.lannovik.dida.droid.thirdplatform.weibo;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lannovik.dida.droid.util.HttpUtil;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Weibo open API's user calls (users/show). Requests run on their own thread and the listener
 * is called on the main thread: onComplete with the answer's JSON, or onWeiboException with the
 * server's error JSON (see {@link ErrorInfo}) or the network failure. The address follows
 * {@link HttpUtil#outsideUrl(String)}.
 */
public class UsersAPI {

    private static final String API_SERVER = "https://api.weibo.com/2";
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final String appKey;
    private final Oauth2AccessToken accessToken;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread whichever thread the
     * instance was made on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        this.context = context;
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    /**
     * Fetches a user's public profile (name, idstr, gender, city, province, profile_image_url ...).
     */
    public void show(long uid, RequestListener listener) {
        // Uri.Builder encodes each query value; a null token is sent as an empty access_token
        // parameter.
        String url = Uri.parse(API_SERVER + "/users/show.json").buildUpon()
                .appendQueryParameter("uid", String.valueOf(uid))
                .appendQueryParameter("source", appKey)
                .appendQueryParameter("access_token", accessToken != null ? accessToken.getToken() : "")
                .build().toString();
        requestAsync(url, listener);
    }

    private void requestAsync(final String url, final RequestListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = get(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is checked on the main thread at delivery; with a null
                            // listener the request still runs and its result is dropped.
                            if (listener != null) {
                                listener.onComplete(response);
                            }
                        }
                    });
                } catch (final WeiboException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onWeiboException(e);
                            }
                        }
                    });
                }
            }
        }, "weibo-users-api").start();
    }

    private static String get(String url) throws WeiboException {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(HttpUtil.outsideUrl(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request; a connect or read that stalls past TIMEOUT_MS
            // ends in an IOException.
            int code = connection.getResponseCode();
            // Codes of 400 and above carry their body on the error stream, which can be null, in
            // which case the body is empty.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String body = in != null ? readAll(in) : "";
            if (code >= 400) {
                // The server's error JSON becomes the exception message, which ErrorInfo.parse
                // reads back; codes below 400 are returned as a normal body.
                throw new WeiboException(body);
            }
            return body;
        } catch (IOException e) {
            throw new WeiboException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Decoding happens once after all bytes are collected, so a UTF-8 character split
            // across two 4096-byte reads still comes out whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
