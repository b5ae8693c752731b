/*
 * Holds a province's int id and name; only the name can be changed, through setProvince.
 */
package com.lannovik.dida.droid.bean;

/**
 * 有俱乐部的省份
 */
public class ProvinceClub {

    private int id;
    private String province;

    public int getId() {
        return id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }
}
