/*
 * Single constant, SIGN_CLICK, whose value stands for one sign click.
 */
package com.lannovik.dida.droid.eventbus;

public enum SignClick {
    SIGN_CLICK
}
