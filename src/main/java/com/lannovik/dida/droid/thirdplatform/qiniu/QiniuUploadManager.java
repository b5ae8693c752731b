/*
 * Uploads a local file to Qiniu cloud storage and reports the result through the UploadComplete
 * callback. The singleton holds one plain UploadManager for the simple upload. The overload with a
 * record directory builds a fresh manager on each call, whose configuration saves resumable-upload
 * progress files in that directory. Both paths log the path and key, then call onComplete when the
 * HTTP status is 200 and onError for any other status.
 */
package com.lannovik.dida.droid.thirdplatform.qiniu;

import com.lannovik.dida.droid.util.Logger;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class QiniuUploadManager {

    private static final String TAG = "QiniuUploadManager";

    /**
     * Every call of the four-argument upload shares this manager; the resumable overload ignores
     * it and uses its own local manager.
     */
    private UploadManager uploadManager;

    /**
     * Only success or failure reaches the caller; the key, response info and body are logged, not
     * passed on.
     */
    public interface UploadComplete {
        void onError();

        void onComplete();
    }

    private QiniuUploadManager() {
        uploadManager = new UploadManager();
    }

    public static QiniuUploadManager getInstance() {
        return Single.OURINSTANCE;
    }

    public void upload(String path, String upkey, String uptoken, final UploadComplete complete) {
        File data = new File(path);
        Logger.d(TAG, "path = " + path + " upkey = " + upkey);
        uploadManager.put(data, upkey, uptoken, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // Only status 200 counts as success, so any other code, including other 2xx codes,
                // goes to onError.
                if (info.statusCode == 200) {
                    complete.onComplete();
                    String result = key + ", " + info + ", " + response;
                    Logger.d(TAG, result);
                    Logger.d(TAG, result + "\n" + "http://uploads.example/" + key);
                } else {
                    complete.onError();
                }
            }
        }, new UploadOptions(null, "", true, null, null));
    }

    /**
     * The caller's UploadOptions are passed through unchanged, unlike the four-argument overload,
     * which always supplies its own.
     */
    public void upload(String dirPath, String path, String upkey, String uptoken, final UploadComplete complete, UploadOptions uploadOptions) throws IOException {
        //指定分片上传的目录
        Recorder recorder = new FileRecorder(dirPath);
        //自定义断点记录文件的文件名
        KeyGenerator keyGen = new KeyGenerator() {
            // Each progress record is named by the upload key, the separator _._ and the reversed
            // absolute path, so the same key used for two different files gets two records; e.g.
            // key a with /x/y.jpg gives a_._gpj.y/x/.
            public String gen(String key, File file) {
                return key + "_._" + new StringBuffer(file.getAbsolutePath()).reverse();
            }
        };

        Configuration config = new Configuration.Builder()
                .recorder(recorder, keyGen)
                .build();
        // A new manager per call keeps the recorder setting out of the shared manager.
        UploadManager uploadManager = new UploadManager(config);

        File data = new File(path);
        Logger.d(TAG, "path = " + path + " upkey = " + upkey);

        uploadManager.put(data, upkey, uptoken, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.statusCode == 200) {
                    complete.onComplete();
                    String result = key + ", " + info + ", " + response;
                    Logger.d(TAG, result);
                    Logger.d(TAG, result + "\n" + "http://uploads.example/" + key);
                } else {
                    complete.onError();
                }
            }
        }, uploadOptions);
    }

    /**
     * Holder class: the instance is created when Single is first touched, which happens on the
     * first getInstance call.
     */
    static class Single {
        private static QiniuUploadManager OURINSTANCE = new QiniuUploadManager();
    }
}
