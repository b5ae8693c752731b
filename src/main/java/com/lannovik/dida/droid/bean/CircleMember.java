/*
 * Records one member of a group and only exposes it for reading: user and team ids, name, avatar,
 * role code, verify code, height, weight, a sport level name and a coordinate pair. No method sets
 * or checks any field, so role keeps whatever integer it was given, even one outside the
 * documented 0 to 2.
 */
package com.lannovik.dida.droid.bean;

/**
 * 圈子成员
 *
 * role: 0 普通成员, 1 管理员, 2 圈主
 */
public class CircleMember {

    private long userId;
    private long teamId;
    private String userName;
    private String pictureUrl;
    private int role;
    private int verifyType;
    private int height;
    private int weight;
    private String sportLevelName;
    /**
     * Both coordinates default to 0.0 when absent, which cannot be told apart from a real point at
     * latitude 0, longitude 0.
     */
    private double latitude;
    private double longitude;

    public long getUserId() {
        return userId;
    }

    public long getTeamId() {
        return teamId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getRole() {
        return role;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public String getSportLevelName() {
        return sportLevelName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
