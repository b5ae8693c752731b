/*
 * Callbacks for each upload stage, each handed the VideoInfo of the task concerned.
 */
package com.lannovik.dida.droid.pool;

import com.lannovik.dida.droid.bean.VideoInfo;

/**
 * 上传视频的各个回调
 */
public interface UpLoadListener {

    public void onStart(VideoInfo info);

    public void onStop(VideoInfo info);

    public void onProgress(VideoInfo info);

    public void onError(VideoInfo info);

    public void onSuccess(VideoInfo info);
}
