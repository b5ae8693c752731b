package com.lannovik.dida.droid.thirdplatform.umeng;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 第三方平台登录回调
 */
public interface LoginCallback {

    /**
     * 登录完成回调
     * @param code   状态码
     * @param info  第三方平台提供的用户信息的Map
     */
    void onLoginCompleted(int code, Map<String, Object> info, SHARE_MEDIA plat);
}
