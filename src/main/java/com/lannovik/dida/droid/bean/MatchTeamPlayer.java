/*
 * One roster entry: linked user id, real name, jersey number, picture, height and weight.
 */
package com.lannovik.dida.droid.bean;

/**
 * 参赛队员
 */
public class MatchTeamPlayer {

    /**
     * Check this value before treating the entry as a user account; entries with 0 carry only
     * roster data.
     */
    private long userId; // 0 表示不是注册用户
    private String realName;
    private int jerseyNo;
    private String pictureUrl;
    /**
     * Height and weight are ints, and their units are not fixed here.
     */
    private int height;
    private int weight;

    public long getUserId() {
        return userId;
    }

    public String getRealName() {
        return realName;
    }

    public int getJerseyNo() {
        return jerseyNo;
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
}
