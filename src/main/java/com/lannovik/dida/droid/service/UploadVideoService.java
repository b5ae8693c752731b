/*
 * Android service that keeps one lazily built upload manager for the whole process. onCreate makes
 * sure it exists, each start asks it to resume tasks, and onDestroy stops them. The manager sits
 * in a static field, so it outlives a single service instance and is shared with callers that
 * never start the service.
 */
package com.lannovik.dida.droid.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lannovik.dida.droid.app.App;
import com.lannovik.dida.droid.pool.UploadVideoManager;

/**
 * 视频上传服务
 * Keeps the process's one UploadVideoManager (its upload pool and the task list restored from the
 * database) alive while uploads run in the background. Starting the service resumes the uploads
 * that were running when the app last stopped; screens reach the same manager through
 * {@link #getLoadManager()}, whether or not the service has been started.
 */
public class UploadVideoService extends Service {

    private static UploadVideoManager loadManager;

    /**
     * The shared upload manager, created on first use with the application context.
     */
    public static synchronized UploadVideoManager getLoadManager() {
        if (loadManager == null) {
            loadManager = new UploadVideoManager(App.getInstance().getContext());
        }
        return loadManager;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getLoadManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only tasks that were uploading are restarted; paused ones stay paused.
        getLoadManager().startAllTask();
        // START_STICKY has the system recreate the service after killing it, so onStartCommand
        // runs again and resumes the tasks.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; callers reach the manager through getLoadManager instead.
        return null;
    }

    @Override
    public void onDestroy() {
        // The uploads stop with the service; their progress stays in the database and resumes on
        // the next start.
        if (loadManager != null) {
            // Reads the field instead of calling getLoadManager, so destroying the service never
            // builds a manager just to stop it.
            loadManager.stopAllTask();
        }
        super.onDestroy();
    }
}
