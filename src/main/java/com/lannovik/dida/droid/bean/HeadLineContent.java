/*
 * Describes a live item, Serializable and for reading only. It holds a title, thumbnail, live id,
 * an optional schedule link, both teams' ids, names and scores, a live state and two viewer
 * counts.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 直播头条的内容
 *
 * liveState: "1" 直播中, "2" 暂停, "3" 已结束
 */
public class HeadLineContent implements Serializable {

    private static final long serialVersionUID = 3023429489084517515L;

    private String title;
    private String thumbnailUrl;
    private String liveId;
    private int gameScheduleId; // 0 表示不属于赛程的直播
    /**
     * Team ids and scores are strings, so no arithmetic or comparison happens on them here, and a
     * score is held as text such as "3".
     */
    private String homeTeamId;
    private String homeTeamName;
    private String homeTeamScore;
    private String awayTeamId;
    private String awayTeamName;
    private String awayTeamScore;
    /**
     * Held as a string, so checks against it must use string values rather than ints.
     */
    private String liveState;
    /**
     * onlineCnt and watchCnt are separate counts, and both are 0 by default.
     */
    private int onlineCnt;
    private int watchCnt;

    public String getTitle() {
        return title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getLiveId() {
        return liveId;
    }

    public int getGameScheduleId() {
        return gameScheduleId;
    }

    public String getHomeTeamId() {
        return homeTeamId;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getHomeTeamScore() {
        return homeTeamScore;
    }

    public String getAwayTeamId() {
        return awayTeamId;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public String getAwayTeamScore() {
        return awayTeamScore;
    }

    public String getLiveState() {
        return liveState;
    }

    public int getOnlineCnt() {
        return onlineCnt;
    }

    public int getWatchCnt() {
        return watchCnt;
    }
}
