/*
 * A single message with its sender, category, source, event name, applicant note, structured
 * content, an extra int, a related item id, a time and a verification type. Only state can change
 * after the object is filled, through setState.
 */
package com.lannovik.dida.droid.bean;

/**
 * 消息详情
 *
 * state: 1 未读, 2 已同意, 3 已拒绝; source: "USER" 或 "TEAM"
 */
public class NotificationDetail {

    private long id;
    private long actorId;
    private String actorName;
    private String pictureUrl;
    private int category;
    /**
     * source is a String rather than an enum, so any value other than the two listed passes
     * through unchecked.
     */
    private String source;
    private int state;
    private String name; // 消息事件名, 如 profiles.user.friend
    private String content; // 申请附言
    /**
     * content is plain text and newContent is the structured template; they are separate fields,
     * and neither is derived from the other here.
     */
    private MessageContent newContent;
    private int ext;
    private long itemId;
    private String createDate;
    private int verifyType;

    public long getId() {
        return id;
    }

    public long getActorId() {
        return actorId;
    }

    public String getActorName() {
        return actorName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getCategory() {
        return category;
    }

    public String getSource() {
        return source;
    }

    public int getState() {
        return state;
    }

    /**
     * Lets the client record an answer locally, for example 2 after accepting or 3 after
     * declining.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public MessageContent getNewContent() {
        return newContent;
    }

    public int getExt() {
        return ext;
    }

    public long getItemId() {
        return itemId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getVerifyType() {
        return verifyType;
    }
}
