/*
 * Fetches a URL with a plain GET off the calling thread and reports the outcome to a callback
 * through the App handler. doGet first rewrites the address with outsideUrl, so the
 * dida.outsideApi system property can redirect every open-API call to another base. get then
 * performs the blocking request and reads the body. Success and failure are both posted to the
 * handler, never delivered on the pool thread.
 */
package com.lannovik.dida.droid.util;

import com.lannovik.dida.droid.app.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 简单的 HTTP GET（微信登录换取 access_token 和用户信息时使用）。
 * 请求在后台线程执行，结果回到主线程交给回调。
 */
public class HttpUtil {

    private static final int TIMEOUT_MS = 15000;

    /**
     * 外部开放接口（微信、微博）的替代地址，取系统属性 dida.outsideApi（测试和试运行时指向服务替身）。
     * 设置了它时 https://主机/路径 改为 {dida.outsideApi}/主机/路径；没有设置时照原地址访问。
     */
    public static final String OUTSIDE_API_PROPERTY = "dida.outsideApi";

    private HttpUtil() {
    }

    public interface HttpCallback {
        /** 响应体（UTF-8 文本），仅在 2xx 时回调 */
        void onSuccess(String response);

        /** 非 2xx 或网络错误，参数是错误说明 */
        void onError(String error);
    }

    /**
     * 外部开放接口的实际访问地址，见 {@link #OUTSIDE_API_PROPERTY}。
     */
    public static String outsideUrl(String url) {
        String base = System.getProperty(OUTSIDE_API_PROPERTY);
        if (base == null || base.isEmpty() || url == null) {
            return url;
        }
        // Text without a scheme separator is returned unchanged even when the property is set.
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + url.substring(scheme + 3);
    }

    public static void doGet(final String url, final HttpCallback callback) {
        App.getInstance().getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    // Only IOException becomes an error; MalformedURLException is one, so a bad
                    // address also reaches onError.
                    body = get(outsideUrl(url));
                } catch (IOException e) {
                    error = e.toString();
                }
                final String result = body;
                final String failure = error;
                // With no callback the request still runs; only the delivery step is skipped.
                if (callback == null) {
                    return;
                }
                App.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError(failure);
                        }
                    }
                });
            }
        });
    }

    /**
     * 同步执行 GET，返回响应体；非 2xx 时抛出 IOException。
     */
    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setUseCaches(false);
            int code = conn.getResponseCode();
            // The status is checked before reading, so error bodies are never read and the message
            // is just the code, such as "HTTP 404".
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are collected before decoding, so a multibyte UTF-8 character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } finally {
            // This runs on success and on every failure path, releasing the stream and the
            // connection.
            CloseUtil.closeQuietly(in);
            conn.disconnect();
        }
    }
}
