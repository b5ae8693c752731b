/*
 * Holds a province name with its list of City entries; the list is null when not filled.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 省份及其城市
 */
public class Province {

    private String province;
    private List<City> items;

    public String getProvince() {
        return province;
    }

    public List<City> getItems() {
        return items;
    }
}
