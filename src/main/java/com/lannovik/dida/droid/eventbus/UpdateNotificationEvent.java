/*
 * Serializable pair of an unread notification id and an int state, both read and written through
 * plain accessors.
 */
package com.lannovik.dida.droid.eventbus;

import java.io.Serializable;

public class UpdateNotificationEvent implements Serializable {

    /**
     * Fixed so serialized instances stay readable after the class is recompiled with changes that
     * keep its fields compatible.
     */
    private static final long serialVersionUID = -6473783021542580011L;
    /**
     * 未读通知ID
     */
    private long unreadNotificationId;
    /**
     * 通知状态
     */
    private int state;

    public long getUnreadNotificationId() {
        return unreadNotificationId;
    }

    public void setUnreadNotificationId(long unreadNotificationId) {
        this.unreadNotificationId = unreadNotificationId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
