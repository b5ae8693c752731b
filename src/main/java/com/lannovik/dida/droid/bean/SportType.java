/*
 * Holds a sport's int id and its name; it is serializable and read-only.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 运动项目
 *
 * id: 0 篮球, 1 足球, 2 羽毛球
 */
public class SportType implements Serializable {

    private static final long serialVersionUID = -2220323544238463335L;

    /**
     * id is a plain int, so codes beyond the three listed pass through unchecked.
     */
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
