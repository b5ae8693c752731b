package com.tencent.connect.auth;

/**
 * Stand-in for the QQ connect SDK session: app id, access token with its expiry, and openid.
 */
public class QQToken {

    private final String appId;
    private String accessToken;
    private String openId;
    private long expireTimeMillis = -1;

    public QQToken(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    /** expiresIn is the number of seconds the token stays valid, as text. */
    public synchronized void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn);
        } catch (NumberFormatException | NullPointerException e) {
            seconds = 0;
        }
        this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public synchronized long getExpireTimeInSecond() {
        return expireTimeMillis < 0 ? 0 : expireTimeMillis / 1000L;
    }

    public synchronized String getOpenId() {
        return openId;
    }

    public synchronized void setOpenId(String openId) {
        this.openId = openId;
    }

    public synchronized boolean isSessionValid() {
        return accessToken != null && System.currentTimeMillis() < expireTimeMillis;
    }

    public synchronized void clear() {
        accessToken = null;
        openId = null;
        expireTimeMillis = -1;
    }
}
