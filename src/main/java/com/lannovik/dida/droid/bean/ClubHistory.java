/*
 * Holds a club history text and an array of photo strings. getPhoto returns the stored array
 * itself, so changes a caller makes to it show through here.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 俱乐部历史
 */
public class ClubHistory implements Serializable {

    private static final long serialVersionUID = -7938099533902520607L;

    private String description;
    private String[] photo;

    public String getDescription() {
        return description;
    }

    public String[] getPhoto() {
        return photo;
    }
}
