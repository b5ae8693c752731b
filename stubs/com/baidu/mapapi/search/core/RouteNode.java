package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu Map SDK route node: a named point on a route.
 */
public class RouteNode {

    private LatLng location;
    private String title;
    private String uid;

    public RouteNode() {
    }

    public RouteNode(LatLng location, String title) {
        this.location = location;
        this.title = title;
    }

    public static RouteNode location(LatLng location) {
        return new RouteNode(location, null);
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
