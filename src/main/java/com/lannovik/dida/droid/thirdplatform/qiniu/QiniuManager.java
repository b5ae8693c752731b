/*
 * Singleton wrapper around the Qiniu streaming SDK. init passes a Context to StreamingEnv.init.
 * getStreamJson makes a blocking HTTP request to SERVER_URL and returns the body as a string, or
 * null on any failure, so it must be called off Android's main thread.
 */
package com.lannovik.dida.droid.thirdplatform.qiniu;

import android.content.Context;

import com.lannovik.dida.droid.util.CloseUtil;
import com.qiniu.pili.droid.streaming.StreamingEnv;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 使用的外部SDK manager 。
 */
public class QiniuManager {

    private QiniuManager() {
    }

    /**
     * The instance comes from the Single holder class, which the JVM initializes on first access,
     * thread-safely.
     */
    public static QiniuManager getInstance() {
        return Single.OURINSTANCE;
    }

    public void init(Context context){
        StreamingEnv.init(context);
    }

    /**
     * Reads exactly Content-Length bytes. A missing or zero length, such as the -1 reported for
     * chunked responses, yields null even on HTTP 200.
     */
    public String getStreamJson() {
        byte[] byteJson = null;
        String resStream = null;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(SERVER_URL).openConnection();
            // Allows 5 s to connect and 10 s for each read.
            urlConnection.setConnectTimeout(5 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                int contentLenght = urlConnection.getContentLength();
                if (contentLenght > 0) {
                    InputStream is = urlConnection.getInputStream();
                    byteJson = new byte[contentLenght];
                    int readLenth = 0;
                    int n;
                    // read may return fewer bytes than asked, so the offset advances until the
                    // length is reached or the stream ends. With a length of 100, reads of 60 and
                    // then 40 fill the array.
                    while (readLenth < contentLenght
                            && (n = is.read(byteJson, readLenth, contentLenght - readLenth)) > 0) {
                        readLenth += n;
                    }
                    CloseUtil.closeQuietly(is);
                    if (readLenth > 0) {
                        // Decoded with the platform default charset, which is UTF-8 on Android; a
                        // stream that ends early yields just the bytes read.
                        resStream = new String(byteJson, 0, readLenth);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including timeouts and a malformed URL, is reported as null.
            return null;
        }
        return resStream;
    }

    /**
     * Holds the single instance; it is built the first time getInstance reads OURINSTANCE.
     */
    static class Single {
        private static QiniuManager OURINSTANCE = new QiniuManager();
    }
    //外部SDK manager请求的URL。
    private final static String SERVER_URL = null;
}
