/*
 * Pairs a district id with its name and, unlike City, gives both fields setters so code can fill
 * it in directly.
 */
package com.lannovik.dida.droid.bean;

/**
 * 区县
 */
public class District {

    private int id;
    private String district;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
