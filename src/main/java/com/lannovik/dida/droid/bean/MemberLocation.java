/*
 * Holds an activity member's id, name, avatar and coordinates; it is serializable and read-only.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 活动成员及其位置
 */
public class MemberLocation implements Serializable {

    private static final long serialVersionUID = 2208324400004212948L;

    private long id;
    private String userName;
    private String pictureUrl;
    /**
     * Coordinates are plain doubles whose default of 0.0 is also a valid position, so an unfilled
     * member looks like one placed at 0,0.
     */
    private double latitude;
    private double longitude;

    public long getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
