/*
 * Describes one comment on a news item, either text or audio, with its author, reply target and
 * like data. Almost every field has a setter, so client code can build a comment field by field.
 * headlineId and userType have setters but no getters, so nothing here reads them back.
 */
package com.lannovik.dida.droid.bean;

/**
 * 头条评论
 *
 * play 只在客户端使用, 标记正在播放的语音评论
 */
public class HeadlineComment {

    private long id;
    private long headlineId;
    private long commenterId;
    private String commenterName;
    private String pictureUrl;
    private int verifyType;
    private int userType;
    private String message;
    /**
     * message and audio are independent, and nothing here enforces that only one of them is set.
     */
    private String audio;
    private int duration; // 语音时长 (秒)
    /**
     * The counters take any value through their setters, including negatives, without checks.
     */
    private int listenCnt;
    /**
     * repliedUserId defaults to 0 and repliedUserName to null until they are set.
     */
    private long repliedUserId;
    private String repliedUserName;
    private int thumbupCnt;
    /**
     * setThumbup does not change thumbupCnt, so a caller that flips one must update the other to
     * keep them consistent.
     */
    private boolean isThumbup;
    private String sysCreateDate;
    /**
     * Setting play to true on one comment does not clear it on others, so a list with one playing
     * item must reset the rest itself.
     */
    private boolean play;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * No getter exists for headlineId, so once set it is never read back through this class.
     */
    public void setHeadlineId(long headlineId) {
        this.headlineId = headlineId;
    }

    public long getCommenterId() {
        return commenterId;
    }

    public void setCommenterId(long commenterId) {
        this.commenterId = commenterId;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public void setCommenterName(String commenterName) {
        this.commenterName = commenterName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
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

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getListenCnt() {
        return listenCnt;
    }

    public void setListenCnt(int listenCnt) {
        this.listenCnt = listenCnt;
    }

    public long getRepliedUserId() {
        return repliedUserId;
    }

    public void setRepliedUserId(long repliedUserId) {
        this.repliedUserId = repliedUserId;
    }

    public String getRepliedUserName() {
        return repliedUserName;
    }

    public void setRepliedUserName(String repliedUserName) {
        this.repliedUserName = repliedUserName;
    }

    public int getThumbupCnt() {
        return thumbupCnt;
    }

    public void setThumbupCnt(int thumbupCnt) {
        this.thumbupCnt = thumbupCnt;
    }

    public boolean isThumbup() {
        return isThumbup;
    }

    public void setThumbup(boolean isThumbup) {
        this.isThumbup = isThumbup;
    }

    public String getSysCreateDate() {
        return sysCreateDate;
    }

    public void setSysCreateDate(String sysCreateDate) {
        this.sysCreateDate = sysCreateDate;
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }
}
