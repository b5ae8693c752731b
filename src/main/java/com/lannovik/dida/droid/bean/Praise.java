/*
 * A user who liked an item: display name, avatar, height, weight, sports tags and verification
 * type.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 点赞的人
 */
public class Praise {

    private String displayName;
    private String pictureUrl;
    private int height;
    private int weight;
    /**
     * These are SportsTag entries, whereas NearbyPerson holds FriendSportsTag, so the two lists
     * cannot be swapped.
     */
    private List<SportsTag> tags;
    private int verifyType;

    public String getDisplayName() {
        return displayName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public List<SportsTag> getTags() {
        return tags;
    }

    public int getVerifyType() {
        return verifyType;
    }
}
