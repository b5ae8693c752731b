/*
 * Runs one video upload task and reports its state to listeners. The constructor keeps the
 * VideoInfo and optionally writes it to the database; start() submits a DownLoadThread to the
 * shared pool, whose run() fetches an upload token and then uploads the file at videoInfo's path,
 * updating progress, speed and the database record as it goes. Each state change is posted as a
 * TASK_* code to a Handler, which calls the matching method on every registered UpLoadListener;
 * success also reports the task id to the UploadVideoSuccess callback. stop() and destroy() raise
 * the running worker's cancel flag, which the upload polls.
 */
package com.lannovik.dida.droid.pool;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.db.DidaDbManager;
import com.lannovik.dida.droid.rest.RestClient;
import com.lannovik.dida.droid.rest.RxJavaHelper;
import com.lannovik.dida.droid.rest.RxSubscriber;
import com.lannovik.dida.droid.rest.model.ResponseQiniuToken;
import com.lannovik.dida.droid.rest.service.HeadLineApiService;
import com.lannovik.dida.droid.thirdplatform.qiniu.QiniuUploadManager;
import com.lannovik.dida.droid.util.DidaLoginUtils;
import com.lannovik.dida.droid.util.DidaStorageUtils;
import com.lannovik.dida.droid.util.DidaTextUtils;
import com.lannovik.dida.droid.util.Logger;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * des:上传视频任务
 */
public class UploadVideoLoader {

    private Context context;
    /**
     * Non-null while a worker owns this task; start() does nothing while it is set.
     */
    private DownLoadThread downLoadThread;
    private ThreadPoolExecutor pool;

    private UploadVideoManager.UploadVideoSuccess uploadsuccess;

    /**
     * Message codes for the handler below; each maps to one notice method.
     */
    private int TASK_START = 0;
    private int TASK_STOP = 1;
    private int TASK_PROGESS = 2;
    private int TASK_ERROR = 3;
    private int TASK_SUCCESS = 4;

    /**
     * Mirrored into videoInfo.setOnLoading whenever it changes, so the saved record shows whether
     * the task was running.
     */
    private boolean ondownload = false;
    VideoInfo videoInfo;
    DidaDbManager didaDbManager;

    /**
     * When isNew is true the VideoInfo is written at once; otherwise the record is next saved by
     * run() or stopDownLoad().
     */
    public UploadVideoLoader(Context context, VideoInfo videoInfo, ThreadPoolExecutor pool, boolean isNew) {
        this.pool = pool;
        this.context = context;
        listenerMap = new HashMap<>();
        this.videoInfo = videoInfo;
        didaDbManager = DidaDbManager.getInstance(context);
        if (isNew) {
            saveDownloadInfo();
        }
    }

    public void start() {
        if (downLoadThread == null) {
            // a stopped task starts again: its new upload is not cancelled
            isCancelled = false;
            // Set before TASK_START is posted so listeners already see the task as loading in
            // onStart.
            ondownload = true;
            videoInfo.setOnLoading(ondownload);
            //开始
            handler.sendEmptyMessage(TASK_START);
            downLoadThread = new DownLoadThread();
            // execute() runs this Thread object's run() on a pool worker; the object is never
            // started as a thread of its own.
            pool.execute(downLoadThread);
        }
    }

    private volatile boolean isCancelled = false;

    /**
     * 数据保存
     */
    private void saveDownloadInfo() {
        didaDbManager.update(videoInfo);
    }

    public String getTaskID() {
        return videoInfo.getTaskID();
    }

    /**
     * Listener
     */
    private HashMap<String, UpLoadListener> listenerMap;

    public void setDownLodSuccesslistener(UploadVideoManager.UploadVideoSuccess uploadsuccess) {
        this.uploadsuccess = uploadsuccess;
    }

    /**
     * One listener per key: setting a key again replaces its listener, and a null listener removes
     * the key.
     */
    public void setDownLoadListener(String key, UpLoadListener listener) {
        if (listener == null) {
            removeDownLoadListener(key);
        } else {
            listenerMap.put(key, listener);
        }
    }

    public void removeDownLoadListener(String key) {
        if (listenerMap.containsKey(key)) {
            listenerMap.remove(key);
        }
    }

    /**
     * Every notice method runs on the handler's thread and passes the same live VideoInfo, so
     * listeners read its current progress and speed rather than values fixed when the message was
     * posted.
     */
    private void startNotice() {
        if (!listenerMap.isEmpty()) {
            Collection<UpLoadListener> c = listenerMap.values();
            Iterator<UpLoadListener> it = c.iterator();
            while (it.hasNext()) {
                UpLoadListener listener = it.next();
                listener.onStart(getLoadInfo());
            }
        }
    }


    public VideoInfo getLoadInfo() {
        return videoInfo;
    }

    private void stopNotice() {
        if (!listenerMap.isEmpty()) {
            Collection<UpLoadListener> c = listenerMap.values();
            Iterator<UpLoadListener> it = c.iterator();
            while (it.hasNext()) {
                UpLoadListener listener = it.next();
                listener.onStop(getLoadInfo());
            }
        }
    }

    private void onProgressNotice() {
        if (!listenerMap.isEmpty()) {
            Collection<UpLoadListener> c = listenerMap.values();
            Iterator<UpLoadListener> it = c.iterator();
            while (it.hasNext()) {
                UpLoadListener listener = it.next();
                listener.onProgress(getLoadInfo());
            }
        }
    }

    private void errorNotice() {
        if (!listenerMap.isEmpty()) {
            Collection<UpLoadListener> c = listenerMap.values();
            Iterator<UpLoadListener> it = c.iterator();
            while (it.hasNext()) {
                UpLoadListener listener = it.next();
                listener.onError(getLoadInfo());
            }
        }
    }

    private void successNotice() {
        if (!listenerMap.isEmpty()) {
            Collection<UpLoadListener> c = listenerMap.values();
            Iterator<UpLoadListener> it = c.iterator();
            while (it.hasNext()) {
                UpLoadListener listener = it.next();
                listener.onSuccess(getLoadInfo());
            }
        }
        // Called after every listener has been told, with the task id.
        if (uploadsuccess != null) {
            uploadsuccess.onTaskSeccess(videoInfo.getTaskID());
        }
    }

    /**
     * 删除
     */
    public void destroy() {
        // stopDownLoad() saves the record before the delete below, so the record ends up removed;
        // listeners still get onStop.
        if (downLoadThread != null) {
            downLoadThread.stopDownLoad();
            downLoadThread = null;
        }
            didaDbManager.delete(videoInfo);
    }

    /**
     * 取消
     */
    public void stop() {
        // ondownload is cleared before stopDownLoad() saves, so the stored record is marked not
        // loading. pool.remove only drops the worker while it is still queued; a running one stops
        // through its cancel flag.
        if (downLoadThread != null) {
            ondownload = false;
            videoInfo.setOnLoading(ondownload);
            downLoadThread.stopDownLoad();
            pool.remove(downLoadThread);
            downLoadThread = null;
        }
    }

    public boolean isDownLoading() {
        return ondownload;
    }

    /**
     * 执行上传线程
     */
    class DownLoadThread extends Thread {
        /**
         * Starts below any non-negative fraction, so the first report is taken; each new worker
         * starts again at -1.
         */
        private double progress = -1;
        /**
         * Per-worker cancel flag read by the upload's cancellation signal on another thread, hence
         * volatile; stopping this worker leaves a later worker's flag untouched.
         */
        private volatile boolean isdownloading = true;
        private double speed1;

        public DownLoadThread() {

        }

        @Override
        public void run() {
            // run() only saves, requests the token and subscribes; it returns before the upload
            // finishes, and the rest happens in the callbacks below.
            saveDownloadInfo();
            HeadLineApiService headLineApiService = RestClient.getHeadLineApiService(DidaLoginUtils.getToken());
            headLineApiService.getQiniuToken()
                    .compose(RxJavaHelper.<ResponseQiniuToken>observeOnMainThread())
                    .subscribe(new RxSubscriber<ResponseQiniuToken>(context) {
                        @Override
                        public void onSuccess(ResponseQiniuToken data) {
                            // If data is null or the path is empty, nothing is uploaded and no
                            // TASK_* message is posted, so listeners hear nothing and ondownload
                            // stays true.
                            if (data != null) {
                                String qiniuToken = data.getItem().getUptoken();
                                try {
                                    if (!TextUtils.isEmpty(videoInfo.getPath())) {
                                        // File size in bytes, used below to turn fraction steps
                                        // into bytes sent.
                                        final double fileSize = DidaStorageUtils.getFileOrFilesSize(videoInfo.getPath(), DidaStorageUtils.SIZETYPE_B);
                                        QiniuUploadManager.getInstance().upload(DidaStorageUtils.getRootFileFolder(context) + File.separator + "im/",
                                                videoInfo.getPath(),
                                                videoInfo.getUuid(),
                                                qiniuToken, new QiniuUploadManager.UploadComplete() {

                                                    @Override
                                                    public void onComplete() {
                                                        // downLoadThread is left set on success, so a later
                                                        // start() on this loader does nothing.
                                                        ondownload = false;
                                                        videoInfo.setOnLoading(ondownload);
                                                        //成功
                                                        handler.sendEmptyMessage(TASK_SUCCESS);
                                                        //删除数据库记录
                                                        didaDbManager.delete(videoInfo);
                                                        //数据库更新已传列表
                                                        didaDbManager.updeteUploaded(videoInfo);
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        ondownload = false;
                                                        videoInfo.setOnLoading(ondownload);
                                                        // Cleared only if no newer worker replaced this one,
                                                        // so start() can retry after an error without
                                                        // dropping a worker started meanwhile.
                                                        if (downLoadThread == DownLoadThread.this) {
                                                            downLoadThread = null;
                                                        }
                                                        handler.sendEmptyMessage(TASK_ERROR);
                                                    }
                                                }, new UploadOptions(null, null, false, new UpProgressHandler() {
                                            @Override
                                            public void progress(String s, double v) {
                                                // Speed comes from the fraction gained since the
                                                // stored progress: for a 10,485,760-byte file going
                                                // from 0.20 to 0.30 in 500 ms, size is 1,048,576
                                                // bytes and result is 1,048,576 / 500 * 1000 / 1024
                                                // = 2048 per second.
                                                double p = Math.abs(v - videoInfo.getProgress());
                                                double size = fileSize * p;
                                                long NowTime = System.currentTimeMillis();
                                                long flagTime = videoInfo.getCurrentTimeMillis();
                                                double result = 0d;
                                                // With no earlier timestamp the speed stays 0; a
                                                // timestamp already held in videoInfo, even from an
                                                // earlier run, starts the interval.
                                                if (flagTime > 0) {
                                                    long intervalTime = NowTime - flagTime;
                                                    result = (size / intervalTime) * 1000 / 1024;
                                                    Logger.i("上传进度：" + v + "间隔时间：" + intervalTime + "ms;上传体积：" + size + "网速：" + result);
                                                }
                                                videoInfo.setSpeed(DidaTextUtils.networkSpeedFormat(result));
                                                videoInfo.setCurrentTimeMillis(NowTime);
                                                // Progress only moves forward within this worker; a
                                                // lower value still updates speed and timestamp but
                                                // leaves the stored progress as it was.
                                                if (v >= progress) {
                                                    progress = v;
                                                    videoInfo.setProgress(progress);
                                                }
                                                // Each report writes the record and posts
                                                // TASK_PROGESS, so both the database and listeners
                                                // follow every step.
                                                didaDbManager.update(videoInfo);
                                                handler.sendEmptyMessage(TASK_PROGESS);
                                            }
                                        }, new UpCancellationSignal() {
                                            @Override
                                            public boolean isCancelled() {
                                                // Returning true makes the upload stop at its next
                                                // check.
                                                return !isdownloading;
                                            }
                                        }));
                                    }
                                } catch (IOException e) {
                                    // An IOException is only printed: no TASK_ERROR is posted and
                                    // the task stays marked as loading.
                                    e.printStackTrace();

                                }
                            }
                        }
                    });
        }

        /**
         * Saves state and raises the cancel flag before posting TASK_STOP; the upload polls this
         * thread's own flag.
         */
        public void stopDownLoad() {
            isdownloading = false;
            saveDownloadInfo();
            isCancelled = true;
            handler.sendEmptyMessage(TASK_STOP);
        }
    }

    /**
     * Created without a looper argument, so it binds to the looper of the thread that constructs
     * the loader; that thread must have a looper, and every listener callback runs on it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == TASK_START) {
                startNotice();
            } else if (msg.what == TASK_STOP) {
                stopNotice();
            } else if (msg.what == TASK_PROGESS) {
                onProgressNotice();
            } else if (msg.what == TASK_ERROR) {
                errorNotice();
            } else if (msg.what == TASK_SUCCESS) {
                successNotice();
            }
        }
    };
}
