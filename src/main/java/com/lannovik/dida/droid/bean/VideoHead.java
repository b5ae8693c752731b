/*
 * Read-only summary of one uploaded video: id, title, duration, thumbnail address and creation
 * date. Duration stays a string and has to be parsed before any arithmetic.
 */
package com.lannovik.dida.droid.bean;

/**
 * 我的视频 (已上传)
 */
public class VideoHead {

    private long id;
    private String title;
    private String duration; // 毫秒数的字符串
    private String thumbnailUrl;
    private String createDate;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCreateDate() {
        return createDate;
    }
}
