/*
 * Holds one feed item as a mutable, Serializable data holder: author name, source, counters for
 * comments and up/down votes, the viewer's follow and vote flags, an attached Content object, a
 * content type, a template number, ranking weights and two date strings. Every field is set and
 * read through a plain getter/setter pair with no validation and no derived values, so later
 * readers see exactly what a caller stored. The int constants name content types and the String
 * constants name video sources; nothing in the class checks contentType against them.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class HeadLine implements Serializable {
    /**
     * Fixed stream identifier for Java serialization; changing it makes instances written with the
     * old value fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -3369920689582496507L;

    /**
     * 内容类型 图片
     */
    public static final int CONTENT_TYPE_PICTURE = 0;

    /**
     * 内容类型 视频
     */
    public static final int CONTENT_TYPE_VIDEO = 1;

    /**
     * 内容类型 新闻
     */
    public static final int CONTENT_TYPE_NEWS = 2;

    /**
     * 内容类型 直播
     */
    public static final int CONTENT_TYPE_Live = 3;

    /**
     * 内容类型 图片
     */
    public static final int CONTENT_TYPE_Image = 4;

    /**
     * 视频类型 七牛
     */
    public static final String VIDEO_TYPE_QINIU = "qiniu";

    /**
     * 视频类型 优酷
     */
    public static final String VIDEO_TYPE_YOUKU = "youku";

    /**
     * 用户名
     */
    private String userName;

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
     * 来源
     */
    private String source;


    // 内容
    private Content content;

    //内容类型
    private int contentType;

    //模板类别
    private int template;

    //是否已经关注
    private boolean isFollowed;

    //是否点过踩
    private boolean isThumbupDown;

    //是否点过顶
    private boolean isThumbup;

    //创建时间
    private String createDate;

    /**
     * Zero until set, since a long field defaults to 0, so callers cannot tell an unset id from an
     * id of 0.
     */
    private long id;


    /**
     * Kept as an int rather than a boolean, so any integer the setter receives is stored
     * unchanged.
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
     * @return the userName
     */
    public String getUserName() {
        return userName;
    }

    /**
     * @param userName the userName to set
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getCommentCnt() {
        return commentCnt;
    }

    /**
     * Counts are plain ints with no lower bound; a negative value is stored as given.
     */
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

    public Content getContent() {
        return content;
    }

    public void setContent(final Content content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    /**
     * Accepts any int with no check against the CONTENT_TYPE_ constants, so an unknown value
     * passes through to whatever code switches on it.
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
     * The field is named isFollowed while the isFollowed()/setFollowed pair describes a bean
     * property called followed, so tools that map by field name and tools that map by accessor see
     * different names.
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

    public String getSource() {
        return source;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public int getSpecialTopicWeight() {
        return specialTopicWeight;
    }

    public void setSpecialTopicWeight(final int specialTopicWeight) {
        this.specialTopicWeight = specialTopicWeight;
    }

    /**
     * Independent of createDate; both are raw strings that this class never parses or compares.
     */
    public String getSysCreateDate() {
        return sysCreateDate;
    }

    public void setSysCreateDate(final String sysCreateDate) {
        this.sysCreateDate = sysCreateDate;
    }
}
