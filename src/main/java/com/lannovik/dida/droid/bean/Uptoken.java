/*
 * Wraps a single upload token string, readable but not settable here.
 */
package com.lannovik.dida.droid.bean;

/**
 * 七牛上传 token
 */
public class Uptoken {

    private String uptoken;

    public String getUptoken() {
        return uptoken;
    }
}
