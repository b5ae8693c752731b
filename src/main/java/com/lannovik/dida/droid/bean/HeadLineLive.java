/*
 * Holds one live feed item with the same counters, viewer flags, type, template, weight and date
 * fields as HeadLine, plus the author's userId and a logo string, and with its content typed as
 * HeadLineContent. Each field has a plain getter/setter pair that stores and returns the value
 * unchanged. Unlike HeadLine it does not implement Serializable and declares no type constants, so
 * it cannot go through Java object serialization as it stands.
 */
package com.lannovik.dida.droid.bean;

public class HeadLineLive {

    /**
     * Logo
     */
    private String logo;

    /**
     * 评论数量
     */
    private int commentCnt;

    /**
     * 点过顶数量
     */
    private int thumbupCnt;

    /**
     * 点过踩数量
     */
    private int thumbdownCnt;

    /**
     * 用户Id
     */
    private long userId;

    /**
     * 内容
     */
    private HeadLineContent content;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 来源
     */
    private String source;

    /**
     * 内容类型
     */
    private int contentType;

    /**
     * 模板类别
     */
    private int template;

    /**
     * 是否已经关注
     */
    private boolean isFollowed;

    /**
     * 是否点过踩
     */
    private boolean isThumbupDown;


    /**
     * 是否点过顶
     */
    private boolean isThumbup;

    /**
     * 创建时间
     */
    private String createDate;

    /**
     * Item identifier, separate from userId; both are long and default to 0 until set.
     */
    private long id;


    /**
     * Stored as an int with no range check, like the field of the same name in HeadLine.
     */
    private int onTop;

    /**
     * 权重
     */
    private int weight;

    /**
     * 专题权重
     */
    private int specialTopicWeight;

    /**
     * 创建日期
     */
    private String sysCreateDate;

    /**
     * Identifies the author, whereas id identifies the item; passing one where the other is
     * expected still compiles, since both are long.
     */
    public long getUserId() {
        return userId;
    }

    public void setUserId(final long userId) {
        this.userId = userId;
    }

    /**
     * Returns the logo string as set, or null when none was supplied.
     */
    public String getLogo() {
        return logo;
    }

    public void setLogo(final String logo) {
        this.logo = logo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public int getCommentCnt() {
        return commentCnt;
    }

    public void setCommentCnt(final int commentCnt) {
        this.commentCnt = commentCnt;
    }

    public int getThumbupCnt() {
        return thumbupCnt;
    }

    public void setThumbupCnt(final int thumbupCnt) {
        this.thumbupCnt = thumbupCnt;
    }

    public int getThumbdownCnt() {
        return thumbdownCnt;
    }

    public void setThumbdownCnt(final int thumbdownCnt) {
        this.thumbdownCnt = thumbdownCnt;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource(final String source) {
        this.source = source;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * No check against HeadLine's CONTENT_TYPE_ constants; any int is kept.
     */
    public void setContentType(final int contentType) {
        this.contentType = contentType;
    }

    public int getTemplate() {
        return template;
    }

    public void setTemplate(final int template) {
        this.template = template;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    /**
     * The isFollowed field backs a bean property named followed, so field-based and accessor-based
     * mapping see different names.
     */
    public void setFollowed(final boolean followed) {
        isFollowed = followed;
    }

    public boolean isThumbupDown() {
        return isThumbupDown;
    }

    public void setThumbupDown(final boolean thumbupDown) {
        isThumbupDown = thumbupDown;
    }

    public boolean isThumbup() {
        return isThumbup;
    }

    public void setThumbup(final boolean thumbup) {
        isThumbup = thumbup;
    }

    /**
     * Raw string, never parsed here; sysCreateDate is a separate string with no link to this one.
     */
    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(final String createDate) {
        this.createDate = createDate;
    }

    public long getId() {
        return id;
    }

    public void setId(final long id) {
        this.id = id;
    }

    public int getOnTop() {
        return onTop;
    }

    public void setOnTop(final int onTop) {
        this.onTop = onTop;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(final int weight) {
        this.weight = weight;
    }

    public int getSpecialTopicWeight() {
        return specialTopicWeight;
    }

    public void setSpecialTopicWeight(final int specialTopicWeight) {
        this.specialTopicWeight = specialTopicWeight;
    }

    public String getSysCreateDate() {
        return sysCreateDate;
    }

    public void setSysCreateDate(final String sysCreateDate) {
        this.sysCreateDate = sysCreateDate;
    }

    /**
     * @return the content
     */
    public HeadLineContent getContent() {
        return content;
    }

    /**
     * @param content the content to set
     */
    public void setContent(final HeadLineContent content) {
        this.content = content;
    }
}
