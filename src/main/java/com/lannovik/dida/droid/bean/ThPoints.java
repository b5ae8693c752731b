/*
 * Score of one game period: the period number plus home and away scores. Only id and quarter have
 * setters; the two scores can only be read.
 */
package com.lannovik.dida.droid.bean;

/**
 * 每节比分
 */
public class ThPoints {

    private int id; // 0 表示该节还没有比分
    private int quarter;
    private int homeTeamScore;
    private int awayTeamScore;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getQuarter() {
        return quarter;
    }

    public void setQuarter(int quarter) {
        this.quarter = quarter;
    }

    public int getHomeTeamScore() {
        return homeTeamScore;
    }

    public int getAwayTeamScore() {
        return awayTeamScore;
    }
}
