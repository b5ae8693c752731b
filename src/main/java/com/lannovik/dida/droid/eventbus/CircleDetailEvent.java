/*
 * Constants for circle operations (create, cancel, join, quit, edit) and member removal.
 */
package com.lannovik.dida.droid.eventbus;

public enum CircleDetailEvent {
    CREATECIRCLE, CANCELCIRCLE, JOINCIRCLE, QUITCIRCLE, EDITCIRCLE, //操作圈子
    DELECTMEMBER
}
