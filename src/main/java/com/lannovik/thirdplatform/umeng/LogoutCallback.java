package com.lannovik.thirdplatform.umeng;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Logout callback
 */
public interface LogoutCallback {
    /**
     * 登出完成
     *
     * @param errorCode 错误码
     * @param platformName 登出的平台
     */
    public void onLogoutCompleted(int errorCode, SHARE_MEDIA platformName);
}
