package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Stand-in for the Umeng social Sina Weibo sign-in handler.
 */
public class SinaSsoHandler extends UMSsoHandler {

    public SinaSsoHandler() {
        super(null, null);
    }

    @Override
    public SHARE_MEDIA getPlatform() {
        return SHARE_MEDIA.SINA;
    }
}
