/*
 * Wraps a single count, which is 0 when not filled.
 */
package com.lannovik.dida.droid.bean;

/**
 * 活动推送次数
 */
public class PushDetail {

    private int count;

    public int getCount() {
        return count;
    }
}
