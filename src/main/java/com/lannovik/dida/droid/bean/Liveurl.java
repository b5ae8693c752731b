/*
 * Viewing address for a live broadcast, with its title, duration and watch count.
 */
package com.lannovik.dida.droid.bean;

/**
 * 直播观看地址
 */
public class Liveurl {

    private String liveUrl;
    private String title;
    /**
     * duration is a long, and its unit is not fixed by this class.
     */
    private long duration;
    private int watchCnt;

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public int getWatchCnt() {
        return watchCnt;
    }
}
