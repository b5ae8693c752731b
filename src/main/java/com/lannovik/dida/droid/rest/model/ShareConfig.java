/*
 * Serializable holder for a single setting, the base domain used for sharing, which stays null
 * until setShareBaseUrl is called.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

public class ShareConfig implements Serializable {
    private static final long serialVersionUID = -2912609045117756976L;
    private String shareBaseUrl;//分享域名

    public ShareConfig() {
        super();
    }

    public String getShareBaseUrl() {
        return shareBaseUrl;
    }

    public void setShareBaseUrl(String shareBaseUrl) {
        this.shareBaseUrl = shareBaseUrl;
    }
}
