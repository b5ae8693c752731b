/*
 * One conversation summary per sender in the message list: sender, avatar, category, read state,
 * latest template text, unread count, time and verification type.
 */
package com.lannovik.dida.droid.bean;

/**
 * 消息会话 (按发送者汇总)
 *
 * state: 0 已读, 1 未读; category: 0 系统, 1 请求, 2 回复
 */
public class Notification {

    private long actorId;
    private String actorName;
    private String pictureUrl;
    private int category;
    private int state;
    private String template;
    /**
     * count and state are stored separately, so setting state does not reset count.
     */
    private int count; // 未读条数
    private String createDate;
    private int verifyType;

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

    public int getState() {
        return state;
    }

    /**
     * setState is the only mutator; it lets the client mark a conversation locally, for example
     * with 0 to show it as read.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getTemplate() {
        return template;
    }

    public int getCount() {
        return count;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getVerifyType() {
        return verifyType;
    }
}
