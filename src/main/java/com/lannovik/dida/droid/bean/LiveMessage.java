/*
 * One historical chat room message: the sender id, the text and the creation time.
 */
package com.lannovik.dida.droid.bean;

/**
 * 直播聊天室历史消息
 */
public class LiveMessage {

    /**
     * userId is a String here, unlike the long userId in LiveDetail, so compare it as text.
     */
    private String userId;
    private String message;
    private String sysCreateDate;

    public String getUserId() {
        return userId;
    }

    public String getMessage() {
        return message;
    }

    public String getSysCreateDate() {
        return sysCreateDate;
    }
}
