/*
 * Request body that carries the user ids to invite and a group name; it has setters but no
 * getters.
 */
package com.lannovik.dida.droid.bean;

import java.util.ArrayList;

/**
 * 邀请好友加入群组的请求
 */
public class InviationFriend {

    private ArrayList<Long> userIds;
    private String name;

    public void setUserIds(ArrayList<Long> userIds) {
        this.userIds = userIds;
    }

    public void setName(String name) {
        this.name = name;
    }
}
