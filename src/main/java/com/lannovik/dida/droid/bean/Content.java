/*
 * Serializable holder for one news item's title, thumbnail, text, media URL and three string
 * lists, all read through getters. The lists are returned as stored, so a caller that changes them
 * changes this object. Any of them may be null when not supplied.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 头条内容
 */
public class Content implements Serializable {

    private static final long serialVersionUID = 6376373909560770113L;

    private String title;
    private String thumbnailUrl;
    private String newsText;
    private String mediaUrl;
    private List<String> photoSet;
    private List<String> thumbnailSet;
    private List<String> itemPictureExt;
    /**
     * Duration and gallery count default to 0, and this class defines no unit for duration.
     */
    private int duration;
    private int galleryCnt;

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getNewsText() {
        return newsText;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public List<String> getPhotoSet() {
        return photoSet;
    }

    public List<String> getThumbnailSet() {
        return thumbnailSet;
    }

    public List<String> getItemPictureExt() {
        return itemPictureExt;
    }

    public int getDuration() {
        return duration;
    }

    public int getGalleryCnt() {
        return galleryCnt;
    }
}
