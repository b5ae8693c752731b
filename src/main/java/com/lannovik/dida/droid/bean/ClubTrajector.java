/*
 * Serializable entity for one club feed post: thumbnail size and paths, publisher id, name and
 * avatar, recommendation and comment counts, texts and a recommend flag. Every accessor stores or
 * returns a field as is; nothing is derived.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/** 圈子轨迹实体类 */
public class ClubTrajector implements Serializable {

    /**
     * Java serialization checks this value on read; changing it makes previously serialized
     * instances fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 1882079740161915581L;
    /** 图片高度 */
    private int thumbnailHeight;

    /** 图片宽度 */
    private int thumbnailWidth;

    /** 【发布者ID】 */
    private String commenter;

    /** 【发布者名称】 */
    private String commenterName;

    /** 【发布者图片URL】 */
    private String commenterPictureUrl;

    /** 俱乐部实体ID */
    private long id;

    /** 认证类型 */
    private int verifyType;

    /** 推荐赞 */
    private int recommendCnt;

    /** 评论数 */
    private int commentCnt;

    /** 图片信息 */
    private String message;

    /**
     * Kept separately from message; neither field is derived from the other here.
     */
    private String description;

    /** 推荐状态 */
    private boolean isRecommend;

    /** 图片url */
    private String itemPictureExt;
    /** 封面图片url */
    private String thumbnailPath;



    /**
     * The cover path is kept apart from itemPictureExt, so the two can hold different addresses.
     */
    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getCommenterName() {
        return commenterName;
    }

    public void setCommenterName(String commenterName) {
        this.commenterName = commenterName;
    }

    public String getCommenterPictureUrl() {
        return commenterPictureUrl;
    }

    public void setCommenterPictureUrl(String commenterPictureUrl) {
        this.commenterPictureUrl = commenterPictureUrl;
    }

    public int getRecommendCnt() {
        return recommendCnt;
    }

    public void setRecommendCnt(int recommendCnt) {
        this.recommendCnt = recommendCnt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getCommentCnt() {
        return commentCnt;
    }

    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Height and width are plain ints with no ratio computed here; a caller wanting the aspect
     * ratio divides them, for example 600 high by 300 wide gives 2.
     */
    public int getThumbnailHeight() {
        return thumbnailHeight;
    }

    public void setThumbnailHeight(int thumbnailHeight) {
        this.thumbnailHeight = thumbnailHeight;
    }

    public int getThumbnailWidth() {
        return thumbnailWidth;
    }

    public void setThumbnailWidth(int thumbnailWidth) {
        this.thumbnailWidth = thumbnailWidth;
    }

    /**
     * The publisher id is kept as a String here.
     */
    public String getCommenter() {
        return commenter;
    }

    public void setCommenter(String commenter) {
        this.commenter = commenter;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getItemPictureExt() {
        return itemPictureExt;
    }

    public void setItemPictureExt(String itemPictureExt) {
        this.itemPictureExt = itemPictureExt;
    }

    /**
     * The getter is isRecommend while the setter is setIsRecommend.
     */
    public boolean isRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }
}
