/*
 * Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage.UpCompletionHandler):
 * told once, on the main thread, how an upload ended.
 */
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /**
     * @param key      the key the file was uploaded under
     * @param info     the outcome; statusCode 200 means stored
     * @param response the server's JSON answer, or null
     */
    void complete(String key, ResponseInfo info, JSONObject response);
}
