/*
 * Pairs a sport type code with a level name for display, and both can only be read.
 */
package com.lannovik.dida.droid.bean;

/**
 * 好友/附近的人的运动标签
 *
 * sportType: 0 篮球, 1 足球, 2 羽毛球
 */
public class FriendSportsTag {

    private int sportType;
    private String levelName;

    public int getSportType() {
        return sportType;
    }

    public String getLevelName() {
        return levelName;
    }
}
