/*
 * Pairs a numeric city id with its name, and both can only be read.
 */
package com.lannovik.dida.droid.bean;

/**
 * 城市
 */
public class City {

    private int cityId;
    private String city;

    public int getCityId() {
        return cityId;
    }

    public String getCity() {
        return city;
    }
}
