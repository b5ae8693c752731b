/*
 * Detail of one club trajectory entry: an image path, a description and the creator id, plus
 * comment and recommend counts and a recommended flag. Only the two counts and the flag have
 * setters, so they are the only values that can change after the object is built.
 */
package com.lannovik.dida.droid.bean;

/**
 * 俱乐部轨迹详情
 */
public class TrajectorDetail {

    private long id;
    private String path; // 图片地址
    private String description;
    private long creator;
    private int commentCnt;
    private int recommendCnt;
    private boolean isRecommend;

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getDescription() {
        return description;
    }

    public long getCreator() {
        return creator;
    }

    public int getCommentCnt() {
        return commentCnt;
    }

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

    /**
     * Writes the same isRecommend field that isRecommend() reads, despite the different method
     * names.
     */
    public void setIsRecommend(boolean isRecommend) {
        this.isRecommend = isRecommend;
    }
}
