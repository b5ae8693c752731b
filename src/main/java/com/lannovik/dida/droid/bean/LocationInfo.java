/*
 * Holds a position as latitude and longitude, plus a province and a city. It is serializable, and
 * only the coordinates and the city have setters.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 当前位置
 */
public class LocationInfo implements Serializable {

    private static final long serialVersionUID = -4728078931214140545L;

    /**
     * Coordinates default to 0.0, which is a real place, so an unset position cannot be told apart
     * from 0,0.
     */
    private double latitude;
    private double longitude;
    /**
     * province has a getter but no setter, so it stays null in any instance the client builds
     * itself.
     */
    private String province;
    private String city;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
