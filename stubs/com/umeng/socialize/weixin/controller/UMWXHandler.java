package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stand-in for the Umeng social WeChat handler: WeChat chat, or moments once
 * {@link #setToCircle(boolean)} is on.
 */
public class UMWXHandler extends UMSsoHandler {

    private boolean toCircle;
    private boolean refreshTokenAvailable = true;

    public UMWXHandler(Context context, String appId, String appSecret) {
        // The context is dropped here; Umeng's handler uses it to register appId with WeChat's
        // API.
        super(appId, appSecret);
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public boolean isToCircle() {
        return toCircle;
    }

    public void setRefreshTokenAvailable(boolean available) {
        this.refreshTokenAvailable = available;
    }

    public boolean isRefreshTokenAvailable() {
        return refreshTokenAvailable;
    }
}
