/*
 * Holds a live session snapshot for reading only: an online count, home and away scores, home and
 * away support counts and a quarter number, all 0 by default.
 */
package com.lannovik.dida.droid.bean;

/**
 * 直播在线人数与比分
 */
public class Count {

    private int count;
    private int homeScore;
    private int awayScore;
    private int homeSupportCnt;
    private int awaySupportCnt;
    private int quarter;

    public int getCount() {
        return count;
    }

    public int getHomeScore() {
        return homeScore;
    }

    public int getAwayScore() {
        return awayScore;
    }

    public int getHomeSupportCnt() {
        return homeSupportCnt;
    }

    public int getAwaySupportCnt() {
        return awaySupportCnt;
    }

    public int getQuarter() {
        return quarter;
    }
}
