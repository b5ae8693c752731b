package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social single-sign-on handler base. A handler stands for one platform;
 * {@link #addToSocialSDK()} makes it the platform's handler. Sign-in answers come straight through
 * the service's listener, so {@link #authorizeCallBack(int, int, Intent)} has nothing left to do.
 */
public abstract class UMSsoHandler {

    private static final Map<SHARE_MEDIA, UMSsoHandler> registered = new LinkedHashMap<SHARE_MEDIA, UMSsoHandler>();

    protected final String appId;
    protected final String appKey;

    protected UMSsoHandler(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }

    public abstract SHARE_MEDIA getPlatform();

    /** The activity request code this platform's sign-in answers with. */
    public int getRequestCode() {
        return 5650 + getPlatform().ordinal();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public void addToSocialSDK() {
        synchronized (registered) {
            registered.put(getPlatform(), this);
        }
    }

    /** The handler added for a platform, or null. */
    public static UMSsoHandler getRegistered(SHARE_MEDIA platform) {
        synchronized (registered) {
            return registered.get(platform);
        }
    }

    /**
     * Empty here, unlike Umeng's handler, which hands the activity result on to finish the
     * platform's sign-in.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
