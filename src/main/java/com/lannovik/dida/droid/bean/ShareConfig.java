/*
 * Holds app-wide settings delivered as one Serializable object: a channel-editing switch, channel
 * background, special theme, newest Android version and its feature notes, a base URL for sharing
 * and an online-payment switch. The accessors only store and return values. The two booleans start
 * from different defaults, customizeChannel true and onlinePayOn false, so an instance built
 * without setting them enables channel editing and disables online payment.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class ShareConfig implements Serializable {
    /**
     * Fixed serialization id; keep it unchanged so previously written instances still deserialize.
     */
    private static final long serialVersionUID = -2912609045117756976L;

    /**
     * 是否启用编辑频道
     */
    private boolean customizeChannel = true;

    /**
     * 频道背景图
     */
    private String channelBackground;

    /**
     * 专题主题
     */
    private String specialtheme;

    /**
     * 最新版本新功能
     */
    private String androidNewFeatures;

    /**
     * 最新安卓版本
     */
    private String latestAndroidAppVersion;

    /**
     * 分享地址
     */
    private String shareBaseUrl;

    /**
     * 是否启用线上支付
     */
    private boolean onlinePayOn ;

    public boolean isCustomizeChannel() {
        return customizeChannel;
    }

    public void setCustomizeChannel(final boolean customizeChannel) {
        this.customizeChannel = customizeChannel;
    }

    public String getChannelBackground() {
        return channelBackground;
    }

    public void setChannelBackground(final String channelBackground) {
        this.channelBackground = channelBackground;
    }

    public String getSpecialtheme() {
        return specialtheme;
    }

    public void setSpecialtheme(final String channelBackground) {
        this.specialtheme = channelBackground;
    }

    public String getAndroidNewFeatures() {
        return androidNewFeatures;
    }

    public void setAndroidNewFeatures(final String androidNewFeatures) {
        this.androidNewFeatures = androidNewFeatures;
    }

    /**
     * Kept as a string; nothing here compares versions, so callers must parse it themselves before
     * ordering two versions.
     */
    public String getLatestAndroidAppVersion() {
        return latestAndroidAppVersion;
    }

    public void setLatestAndroidAppVersion(final String latestAndroidAppVersion) {
        this.latestAndroidAppVersion = latestAndroidAppVersion;
    }

    /**
     * Returned exactly as stored; no slash or path joining is done here.
     */
    public String getShareBaseUrl() {
        return shareBaseUrl;
    }

    public void setShareBaseUrl(final String shareBaseUrl) {
        this.shareBaseUrl = shareBaseUrl;
    }

    /**
     * @return the onlinePayOn
     */
    public boolean isOnlinePayOn() {
        return onlinePayOn;
    }

    /**
     * @param onlinePayOn the onlinePayOn to set
     */
    public void setOnlinePayOn(final boolean onlinePayOn) {
        this.onlinePayOn = onlinePayOn;
    }
}
