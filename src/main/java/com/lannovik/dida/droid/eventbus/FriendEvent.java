/*
 * Single constant for removing a friend, carried as an enum value.
 */
package com.lannovik.dida.droid.eventbus;

public enum FriendEvent {
    DELECTFRIEND
}
