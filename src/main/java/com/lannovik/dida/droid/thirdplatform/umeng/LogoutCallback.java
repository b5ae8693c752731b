/*
 * Reports the status code and platform once a third-party logout completes.
 */
package com.lannovik.dida.droid.thirdplatform.umeng;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 解除第三方平台
 */
public interface LogoutCallback {
    void onLogoutCompleted(int code, SHARE_MEDIA plat);
}
