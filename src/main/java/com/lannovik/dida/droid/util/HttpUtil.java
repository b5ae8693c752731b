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

    private HttpUtil() {
    }

    public interface HttpCallback {
        /** 响应体（UTF-8 文本），仅在 2xx 时回调 */
        void onSuccess(String response);

        /** 非 2xx 或网络错误，参数是错误说明 */
        void onError(String error);
    }

    public static void doGet(final String url, final HttpCallback callback) {
        App.getInstance().getCachedThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                try {
                    body = get(url);
                } catch (IOException e) {
                    error = e.toString();
                }
                final String result = body;
                final String failure = error;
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
            return out.toString("UTF-8");
        } finally {
            CloseUtil.closeQuietly(in);
            conn.disconnect();
        }
    }
}
