package com.lannovik.dida.droid.entry;

import android.app.Activity;

/**
 * Task
 */
public interface Task {
    /**
     * 启动定位服务
     *
     * @param activity
     */
    void getLocation(Activity activity);

    /**
     * post clientInfo
     *
     * @param activity activity
     */
    void postClientInfo(Activity activity);

    /**
     * init default share picture
     * 初始化默认分享图片
     */
    void initDefaultShareImage();

    /**
     * 获取分享配置信息
     *
     * @param activity
     */
    void getShareConfig(Activity activity);

    /**
     * Refreshes the stored club state; StartTask queries the server only while the value stored
     * under "1006" is -1.
     */
    void getMyClubCount(Activity activity);

    /**
     * 上传视频的服务
     */
    void uploadService(Activity activity);

    /**
     * App更新
     */
    void updateApp(Activity activity);

    /**
     * 服务器一些保存操作
     * @param activity
     */
    void deviceInfo(Activity activity);
}
