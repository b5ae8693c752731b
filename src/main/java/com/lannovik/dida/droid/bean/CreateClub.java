/*
 * Holds the result of creating a club: the new id, a points value and a message about those
 * points.
 */
package com.lannovik.dida.droid.bean;

/**
 * 创建俱乐部的结果
 */
public class CreateClub {

    private long id;
    private int point;
    private String pointMessage;

    public long getId() {
        return id;
    }

    public int getPoint() {
        return point;
    }

    public String getPointMessage() {
        return pointMessage;
    }
}
