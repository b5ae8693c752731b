/*
 * Serializable record of one of a user's sport tags: a sport type, a numeric level with its
 * display name, and the tags listed under that sport.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的运动标签
 *
 * sportType: 0 篮球, 1 足球, 2 羽毛球
 */
public class SportsTag implements Serializable {

    private static final long serialVersionUID = 3986207588844795599L;

    private int sportType;
    private int level;
    private String levelName;
    /**
     * Never assigned in this class, so it is null until filled from outside; the getter hands out
     * this same list, not a copy.
     */
    private List<Tag> sportTypeTags;

    public int getSportType() {
        return sportType;
    }

    public int getLevel() {
        return level;
    }

    public String getLevelName() {
        return levelName;
    }

    public List<Tag> getSportTypeTags() {
        return sportTypeTags;
    }
}
