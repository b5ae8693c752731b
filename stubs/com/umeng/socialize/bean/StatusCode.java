package com.umeng.socialize.bean;

/**
 * Stand-in for the Umeng social status codes handed to listeners.
 */
public class StatusCode {
    public static final int ST_CODE_SUCCESSED = 200;
    public static final int ST_CODE_ERROR_CANCEL = 40000;
}
