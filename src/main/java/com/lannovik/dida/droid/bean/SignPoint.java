/*
 * Points earned together with a message to show; both are read-only.
 */
package com.lannovik.dida.droid.bean;

/**
 * 获得的积分 (汗水)
 */
public class SignPoint {

    private int point;
    private String pointMessage;

    public int getPoint() {
        return point;
    }

    public String getPointMessage() {
        return pointMessage;
    }
}
