/*
 * Keeps the in-memory list of video upload tasks, each an UploadVideoLoader keyed by a task ID
 * that addTask sets to the video title, and runs them on one shared thread pool. Construction
 * rebuilds loaders, unstarted, from the VideoInfo records returned by
 * DidaDbManager.getMessageList. A shared success callback drops a finished loader from the list.
 * Start, stop, delete and listener calls find their loader by a linear scan on task ID. Each
 * loader can carry a listener under the "public" key, shared by all tasks, and one under the
 * "private" key for that task alone.
 */
package com.lannovik.dida.droid.pool;

import android.content.Context;

import com.lannovik.dida.droid.bean.VideoInfo;
import com.lannovik.dida.droid.db.DidaDbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadVideoManager{
    //定义一个用于上传的异步线程池

    private ThreadPoolExecutor pool;
    /**
     * Holds at most one loader per task ID, because addTask refuses a duplicate title; recoverData
     * swaps in a fresh list.
     */
    private ArrayList<UploadVideoLoader> taskList = new ArrayList<UploadVideoLoader>();

    private Context mycontext;
    /**
     * Given to loaders under the "public" key by addTask, recoverData and setAllTaskListener; it
     * is null until setAllTaskListener assigns it.
     */
    private UpLoadListener alltasklistener;
    /**
     * Built in init and attached to every loader, restored or added, so a finished task leaves
     * taskList without the caller deleting it.
     */
    private UploadVideoSuccess uploadSuccessListener = null;
    DidaDbManager didaDbManager;

    public UploadVideoManager(Context context) {
        this.mycontext = context;
        init(context);
    }

    private void init(Context context) {
        int MAX_DOWNLOADING_TASK = 5;
        // Core and maximum size are both 5, so at most five submitted jobs run at once and the
        // rest wait in a queue of 2000. Under the default rejection policy a job arriving when all
        // 2005 places are taken fails with RejectedExecutionException. The 30-second keep-alive
        // affects only threads above the core size, and this pool has none.
        pool = new ThreadPoolExecutor(MAX_DOWNLOADING_TASK, MAX_DOWNLOADING_TASK, 30,
                TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(2000));
        uploadSuccessListener = new UploadVideoSuccess() {
            @Override
            public void onTaskSeccess(String TaskID) {
                int taskSize = taskList.size();
                for (int i=0; i < taskSize; i++) {
                    UploadVideoLoader deleteuploader = taskList.get(i);
                    // Only the first match is removed; breaking right after the removal also stops
                    // the loop from indexing past the end of the list, which just shrank by one.
                    if (deleteuploader.getTaskID().equals(TaskID)) {
                        taskList.remove(deleteuploader);
                        break;
                    }
                }
            }
        };
        didaDbManager = DidaDbManager.getInstance(context);
        mycontext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);

        // Runs last, after the pool and didaDbManager exist, because recoverData hands the pool to
        // each loader and reads records through didaDbManager. alltasklistener is still null at
        // this point, so restored loaders get a null public listener until setAllTaskListener is
        // called.
        recoverData(mycontext);
    }

    /**
     * 恢复数据
     */
    private void recoverData(Context context) {
        // Stops the loaders in the old list before replacing it; on the call from the constructor
        // the list is still empty, so nothing is stopped.
        stopAllTask();
        taskList = new ArrayList<UploadVideoLoader>();
        List<VideoInfo> sqlDownloadInfoList = didaDbManager.getMessageList();
        if (sqlDownloadInfoList.size() > 0) {
            int listSize = sqlDownloadInfoList.size();
            for (int i=0; i<listSize; i++) {
                VideoInfo videoInfo = sqlDownloadInfoList.get(i);
                // Restored loaders are created with false rather than addTask's true and are not
                // started here; startTask or startAllTask starts them later.
                UploadVideoLoader upLoader = new UploadVideoLoader(context, videoInfo,
                        pool, false);
                upLoader.setDownLodSuccesslistener(uploadSuccessListener);
                upLoader.setDownLoadListener("public", alltasklistener);
                taskList.add(upLoader);
            }
        }
    }

    // 上传完成回调
    public interface UploadVideoSuccess {
        public void onTaskSeccess(String TaskID);
    }

    /**
     * 增加上传任务，任务ID为视频标题.
     * @param info 视频信息
     * @return 1 表示已加入并开始，0 表示任务已存在
     */
    public int addTask(VideoInfo info) {
        //判断当前的VideoInfo是否在任务队列中，如果还不存在，就直接开始上传，并且加入任务队列
        info.setTaskID(info.getTitle());
        // Example: adding two VideoInfo objects with the same title returns 1 for the first and 0
        // for the second, because both get the same task ID and the second finds a match, so no
        // second loader is made.
        int state = getAttachmentState(info);
        if (state == 1) {
            UploadVideoLoader taskDownLoader = new UploadVideoLoader(mycontext, info, pool, true);
            taskDownLoader.setDownLodSuccesslistener(uploadSuccessListener);
            taskDownLoader.start();
            taskDownLoader.setDownLoadListener("public", alltasklistener);
            taskList.add(taskDownLoader);
        }
        return state;
    }

    // 判断当前的VideoInfo是否在任务队列中
    private int getAttachmentState(VideoInfo info) {
        // 1 means no loader in taskList has this task ID and 0 means one does; an empty list
        // yields 1.
        int state = 1;
        int taskSize = taskList.size();
        for (int i=0; i < taskSize; i++) {
            UploadVideoLoader downloader = taskList.get(i);
            if (downloader.getTaskID().equals(info.getTaskID())) {
                state = 0;
                break;
            }
        }
        return state;
    }

    public void deleteTask(String taskID) {
        int taskSize = taskList.size();
        for (int i=0; i < taskSize; i++) {
            UploadVideoLoader deletedownloader = taskList.get(i);
            if (deletedownloader.getTaskID().equals(taskID)) {
                // destroy is called on the loader before it leaves the list; an ID with no match
                // changes nothing.
                deletedownloader.destroy();
                taskList.remove(deletedownloader);
                break;
            }
        }
    }

    /**
     * 得到所有任务ID信息
     * @return 所有任务id字符串数组
     */
    public ArrayList<String> getAllTaskID() {
        ArrayList<String> taskIDlist = new ArrayList<String>();
        int listSize = taskList.size();
        for (int i=0; i < listSize; i++) {
            UploadVideoLoader deletedownloader = taskList.get(i);
            taskIDlist.add(deletedownloader.getTaskID());
        }
        return taskIDlist;
    }

    public ArrayList<VideoInfo> getAllTask() {
        ArrayList<VideoInfo> taskInfoList = new ArrayList<VideoInfo>();
        int listSize = taskList.size();
        for (int i=0; i < listSize; i++) {
            UploadVideoLoader deleteLoader = taskList.get(i);
            VideoInfo videoInfo = deleteLoader.getLoadInfo();
            taskInfoList.add(videoInfo);
        }
        return taskInfoList;
    }

    //通过id即视频的名字开始任务
    public void startTask(String taskID) {
        int listSize = taskList.size();
        for (int i=0; i < listSize; i++) {
            UploadVideoLoader deleteLoader = taskList.get(i);
            if (deleteLoader.getTaskID().equals(taskID)) {
                deleteLoader.start();
                break;
            }
        }
    }

    public void stopTask(String taskID) {
        int listSize = taskList.size();
        for (int i=0; i < listSize; i++) {
            UploadVideoLoader deleteLoader = taskList.get(i);
            if (deleteLoader.getTaskID().equals(taskID)) {
                deleteLoader.stop();
                break;
            }
        }
    }

    public void startAllTask() {
        int listSize = taskList.size();
        for (int i=0; i < listSize; i++) {
            UploadVideoLoader deleteLoader = taskList.get(i);
            // Only loaders whose VideoInfo has the onLoading flag set are started, so tasks whose
            // flag is false stay idle.
            if (deleteLoader.getLoadInfo().isOnLoading()) {
                deleteLoader.start();
            }
        }
    }

    public void stopAllTask() {
        int listSize = taskList.size();
        for (int i=0; i < listSize; i++) {
            UploadVideoLoader deleteLoader = taskList.get(i);
            // Every loader is stopped, whatever its onLoading flag.
            deleteLoader.stop();
        }
    }

    public void setSingleTaskListener(String taskID, UpLoadListener listener) {
        int listSize = taskList.size();
        for (int i=0; i < listSize; i++) {
            UploadVideoLoader deleteLoader = taskList.get(i);
            if (deleteLoader.getTaskID().equals(taskID)) {
                // Stored under the "private" key, which removeDownLoadListener(taskID) removes;
                // the "public" key is handled by setAllTaskListener and removeAllDownLoadListener.
                deleteLoader.setDownLoadListener("private", listener);
                break;
            }
        }
    }

    public void setAllTaskListener(UpLoadListener listener) {
        // Saved so that loaders created later by addTask or recoverData are given the same
        // listener as the existing ones.
        alltasklistener = listener;
        int listSize = taskList.size();
        for (int i=0; i < listSize; i++) {
            UploadVideoLoader deleteLoader = taskList.get(i);
            deleteLoader.setDownLoadListener("public", listener);
        }
    }

    public void removeDownLoadListener(String taskID) {
        UploadVideoLoader downLoader = getDownloader(taskID);
        if (downLoader != null) {
            downLoader.removeDownLoadListener("private");
        }
    }
    public void removeAllDownLoadListener() {
        int listSize = taskList.size();
        for (int i=0; i < listSize; i++) {
            UploadVideoLoader deleteLoader = taskList.get(i);
            // Removes only each loader's "public" listener; alltasklistener keeps its value, so
            // tasks added afterwards still receive it.
            deleteLoader.removeDownLoadListener("public");
        }
    }


    public boolean isTaskdownloading(String taskID) {
        boolean downloading = false;
        UploadVideoLoader downLoader = getDownloader(taskID);
        if (downLoader != null) {
            // Returns the loader's own state; an ID with no loader gives false.
            return downLoader.isDownLoading();
        }
        return downloading;
    }
    private UploadVideoLoader getDownloader(String taskID) {
        for (int i=0; i < taskList.size(); i++) {
            UploadVideoLoader downloader = taskList.get(i);
            // The null check on taskID makes a null ID find no loader and return null instead of
            // throwing.
            if (taskID != null && taskID.equals(downloader.getTaskID())) {
                return downloader;
            }
        }
        return null;
    }
    // 获得任务信息
    public VideoInfo getTaskInfo(String taskID) {
        VideoInfo videoInfo = null;
        UploadVideoLoader downloader = getDownloader(taskID);
        if (downloader == null) {
            return videoInfo;
        }
        videoInfo = downloader.getLoadInfo();
        if (videoInfo == null) {
            return null;
        }
        // The onLoading flag is refreshed from the loader before the info is returned, so the
        // result shows whether the loader is uploading now; startAllTask later reads this same
        // flag.
        videoInfo.setOnLoading(downloader.isDownLoading());
        return videoInfo;
    }
}
