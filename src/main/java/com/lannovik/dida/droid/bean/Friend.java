/*
 * Holds a friend entry for reading only: id, display name, photo, height, weight, verify code and
 * a list of FriendSportsTag.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 好友
 */
public class Friend {

    private long id;
    private String friendDisplayName;
    private String photo;
    private int height;
    private int weight;
    private int verifyType;
    /**
     * Unlike Contact, the tags here carry only a sport type and a level name, and no lookup helper
     * exists. The list may be null.
     */
    private List<FriendSportsTag> tags;

    public long getId() {
        return id;
    }

    public String getFriendDisplayName() {
        return friendDisplayName;
    }

    public String getPhoto() {
        return photo;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public List<FriendSportsTag> getTags() {
        return tags;
    }
}
