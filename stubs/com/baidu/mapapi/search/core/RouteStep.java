package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Map SDK route step: one leg of a route with its way points, length in
 * metres and time in seconds.
 */
public class RouteStep {

    protected int distance;
    protected int duration;
    protected List<LatLng> wayPoints = new ArrayList<LatLng>();

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<LatLng> getWayPoints() {
        return wayPoints;
    }

    public void setWayPoints(List<LatLng> wayPoints) {
        this.wayPoints = wayPoints == null ? new ArrayList<LatLng>() : wayPoints;
    }
}
