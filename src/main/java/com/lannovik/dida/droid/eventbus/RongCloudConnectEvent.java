/*
 * Two constants, CONNECTED and UNCONNECTED, for the connection state named in the type.
 */
package com.lannovik.dida.droid.eventbus;

/**
 * 融云连接事件
 */
public enum RongCloudConnectEvent {
    CONNECTED,
    UNCONNECTED
}
