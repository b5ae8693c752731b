/*
 * Serializable comment record: ids of the comment, its author, the commented item and the
 * replied-to user, plus text, author name and avatar, a creation time string and point values. The
 * USER_TYPE constants define the values 0 through 4 for userType, but nothing in the class
 * enforces them.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 评论对象.
 */
public class Comment implements Serializable {

	//未认证
	public static final int USER_TYPE_UNAUTHORIZED = 0;

	//普通用户类型
	public static final int USER_TYPE_NORMAL = 1;

	//公众人物类型
	public static final int USER_TYPE_PUBLIC = 2;

	//官方类型
	public static final int USER_TYPE_OFFICIAL = 3;

	//认证类型（红衣服）
	public static final int USER_TYPE_CERTIFIED = 4;

    /**
     * Java serialization checks this value on read; changing it makes previously serialized
     * instances fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = -8284369796024605493L;

    /** 评论对象ID */
    private long id;

    //用户类型
    private int userType;

    /** 评论内容 */
    private String message;

    /** 【发布者ID】 */
    private long commenterId;

    /** 【发布者名称】 */
    private String commenterName;

    /**
     * 【发布者图片URL】
     */
    private String pictureUrl;

    /**
     * 【系统的创建时间】
     */
    private String sysCreateDate;

    /**
     * 【被评论用户（或者事件）ID】
     */
    private long eventId;
    /** 认证类型 */
    private int verifyType;

    /**
     * 【被评论用户的ID】
     */
    private long repliedUserId;

    /**
     * 【被评论用户的名字】
     */
    private String repliedUserName;

    /** 评论时使用的得贝值 */
    private int point;

    /** 得贝信息描述 */
    private String pointMessage;

    public String getPointMessage() {
        return pointMessage;
    }

    public void setPointMessage(String pointMessage) {
        this.pointMessage = pointMessage;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public String getRepliedUserName() {
        return repliedUserName;
    }

    public void setRepliedUserName(String repliedUserName) {
        this.repliedUserName = repliedUserName;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * The commented item's id is a primitive long, so it reads 0 if never set.
     */
    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns the raw int as set; no check ties it to the USER_TYPE constants above.
     */
    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public void setCommenterName(String commenterName) {
        this.commenterName = commenterName;
    }

    public long getCommenterId() {
        return commenterId;
    }

    public void setCommenterId(long commenterId) {
        this.commenterId = commenterId;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    /**
     * The creation time is a string kept exactly as set; no date parsing happens here.
     */
    public String getSysCreateDate() {
        return sysCreateDate;
    }

    public void setSysCreateDate(String sysCreateDate) {
        this.sysCreateDate = sysCreateDate;
    }

    /**
     * Reads 0 when never set, since the field is a primitive long.
     */
    public long getRepliedUserId() {
        return repliedUserId;
    }

    public void setRepliedUserId(long repliedUserId) {
        this.repliedUserId = repliedUserId;
    }
}
