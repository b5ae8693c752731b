package com.lannovik.dida.droid.widget.movieRecord;

import java.io.File;

/**
 * 录制回调接口
 */
public interface OnRecordListener {
    //录制完毕
    void onFinish(File file, int second);

    //录制播放
    void onPlay();

    //完成选择
    void onComplete();

    //取消录制
    void onCancel();
}
