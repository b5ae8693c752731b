/*
 * Summary of one circle for a list row: identity, picture, description, location and member
 * averages, all read-only.
 */
package com.lannovik.dida.droid.bean;

/**
 * 圈子 (列表项)
 */
public class Circle {

    private long id;
    private String name;
    private String pictureUrl;
    private String description;
    private double latitude;
    private double longitude;
    /**
     * Stored as given; it is not worked out here from latitude and longitude.
     */
    private double distance;
    /**
     * Whole numbers, so they cannot carry fractions.
     */
    private int avgAge;
    private int avgHeight;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public int getAvgAge() {
        return avgAge;
    }

    public int getAvgHeight() {
        return avgHeight;
    }
}
