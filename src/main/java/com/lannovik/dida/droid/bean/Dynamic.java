/*
 * Describes a post that stays Serializable and can be changed after creation. Its content, comment
 * count, recommend count and recommend flag have setters, so a shown item can be updated in place,
 * while the ids and onTop can only be read. DynamicDetail extends it with comments.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 动态
 */
public class Dynamic implements Serializable {

    /**
     * Fixed version id, so changing it makes previously serialized data of this class and its
     * subclass fail to deserialize.
     */
    private static final long serialVersionUID = -7799569437590875626L;

    private long id;
    private long userId;
    private DynamicContent content;
    private int commentCnt;
    private int recommendCnt;
    private boolean isRecommend;
    /**
     * onTop is an int code rather than a boolean, and its values are not defined here.
     */
    private int onTop;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    public DynamicContent getContent() {
        return content;
    }

    public void setContent(DynamicContent content) {
        this.content = content;
    }

    public int getCommentCnt() {
        return commentCnt;
    }

    /**
     * The counts are set directly and are not kept in step with any comment list, so callers must
     * adjust them themselves.
     */
    public void setCommentCnt(int commentCnt) {
        this.commentCnt = commentCnt;
    }

    public int getRecommendCnt() {
        return recommendCnt;
    }

    public void setRecommendCnt(int recommendCnt) {
        this.recommendCnt = recommendCnt;
    }

    public boolean isRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getOnTop() {
        return onTop;
    }
}
