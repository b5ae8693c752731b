/*
 * Serializable, read-only record of a team or club: its id, its name, and two separate picture
 * addresses, pictureUrl and groupPictureUrl, exposed through getters only.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 我管理的队伍/俱乐部
 */
public class Team implements Serializable {

    private static final long serialVersionUID = -7819483379629682388L;

    private long id;
    private String name;
    private String pictureUrl;
    private String groupPictureUrl;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getGroupPictureUrl() {
        return groupPictureUrl;
    }
}
