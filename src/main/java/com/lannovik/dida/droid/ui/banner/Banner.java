/*
 * Carries one ad slide's server fields as plain mutable fields with getters and setters; nothing
 * is checked or derived, and unset fields stay null or zero.
 */
package com.lannovik.dida.droid.ui.banner;

import java.io.Serializable;

/**
 * One banner (ad slide) from the ads list: its picture, its title and description, and what a tap
 * does (action; see util/BannerClick) with the link it opens. Passed to WebActivity in a Bundle,
 * hence Serializable.
 */
public class Banner implements Serializable {

    /**
     * Kept fixed so a Banner serialized into a Bundle is read back by the same class.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String pictureUrl;
    private String link;
    /**
     * An int code, zero until set; this class gives no meaning to any value.
     */
    private int action;
    private String description;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
