package com.lannovik.thirdplatform.umeng;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * login callback
 */
public interface LoginCallback {
    /**
     * 登录完成
     *
     * @param errorCode 错误码
     * @param userInfo 用户信息
     * @param platform 平台
     */
    public void onLoginCompleted(int errorCode, Map<String, Object> userInfo, SHARE_MEDIA platform);
}
