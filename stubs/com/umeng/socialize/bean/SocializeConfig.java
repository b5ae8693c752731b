package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng social service settings: the sign-in handlers, the platforms the share
 * board offers, the Sina callback URL and whether toasts are shown.
 */
public class SocializeConfig {

    private final Map<Integer, UMSsoHandler> ssoHandlers = new LinkedHashMap<Integer, UMSsoHandler>();
    private final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>();
    private String sinaCallbackUrl;
    private boolean showToast = true;

    public synchronized void setSsoHandler(UMSsoHandler handler) {
        if (handler != null) {
            ssoHandlers.put(handler.getRequestCode(), handler);
        }
    }

    /** The handler whose sign-in answers with this activity request code, or null. */
    public synchronized UMSsoHandler getSsoHandler(int requestCode) {
        return ssoHandlers.get(requestCode);
    }

    public synchronized void setSinaCallbackUrl(String url) {
        this.sinaCallbackUrl = url;
    }

    public synchronized String getSinaCallbackUrl() {
        return sinaCallbackUrl;
    }

    public synchronized void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms.clear();
        if (platforms != null) {
            this.platforms.addAll(Arrays.asList(platforms));
        }
    }

    public synchronized List<SHARE_MEDIA> getPlatforms() {
        return new ArrayList<SHARE_MEDIA>(platforms);
    }

    /**
     * Only a flag here, since this stub shows no toasts; the Umeng SDK uses it to stop the toasts
     * it shows for share results.
     */
    public synchronized void closeToast() {
        showToast = false;
    }

    public synchronized void openToast() {
        showToast = true;
    }

    public synchronized boolean isShowToast() {
        return showToast;
    }
}
