package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Weibo SDK app identity used to sign in: app key, redirect URL and scope.
 */
public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;
    private final String packageName;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
        this.packageName = context == null ? null : context.getPackageName();
    }

    public String getAppKey() {
        return appKey;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getScope() {
        return scope;
    }

    public String getPackageName() {
        return packageName;
    }

    public Bundle getAuthBundle() {
        // No key hash of the app's signature goes into this bundle, which the SDK's AuthInfo adds.
        Bundle b = new Bundle();
        b.putString("appKey", appKey);
        b.putString("redirectUri", redirectUrl);
        b.putString("scope", scope);
        b.putString("packagename", packageName);
        return b;
    }
}
