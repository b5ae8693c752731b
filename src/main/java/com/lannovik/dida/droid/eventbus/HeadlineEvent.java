/*
 * Three constants, UP, DOWN and REFULSH, for headline list actions.
 */
package com.lannovik.dida.droid.eventbus;

public enum HeadlineEvent {
    UP, DOWN, REFULSH
}
