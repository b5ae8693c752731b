/*
 * Two constants that tell a login apart from a logout.
 */
package com.lannovik.dida.droid.eventbus;

public enum Login {
    LOGIN, LOGOUT
}
