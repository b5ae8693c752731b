/*
 * Holds the token string used to connect to RongCloud.
 */
package com.lannovik.dida.droid.bean;

/**
 * 融云连接 token
 */
public class RongCloudToken {

    private String token;

    public String getToken() {
        return token;
    }
}
