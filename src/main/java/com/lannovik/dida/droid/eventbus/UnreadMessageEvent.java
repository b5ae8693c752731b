/*
 * Event with one int count, given in the constructor or set later; the no-argument constructor
 * leaves it at 0.
 */
package com.lannovik.dida.droid.eventbus;

/**
 * 未读消息数变化时发出，unreadCount 是当前的未读总数。
 */
public class UnreadMessageEvent {

    private int unreadCount;

    public UnreadMessageEvent() {
    }

    public UnreadMessageEvent(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
