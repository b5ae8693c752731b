/*
 * Serializable label with a numeric id, used as an item in a sport tag's list.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 标签
 */
public class Tag implements Serializable {

    private static final long serialVersionUID = 5747560009167820840L;

    private long id;
    private String label;

    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
