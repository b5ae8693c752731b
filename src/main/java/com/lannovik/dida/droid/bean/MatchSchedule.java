/*
 * One scheduled game: stage and level, time, court, status, broadcast state and link, and both
 * teams with ids, names, pictures, scores and points. It is serializable and read-only.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 赛程
 *
 * gameType: 0 小组赛 (显示积分), 1 淘汰赛
 * liveState: 3 直播已结束
 */
public class MatchSchedule implements Serializable {

    /**
     * Fixed stream id checked by Java serialization when an instance is read back.
     */
    private static final long serialVersionUID = 6525093110523664248L;

    /**
     * All ids here, including team ids, are Strings, unlike MatchDetail's long id.
     */
    private String id;
    private int gameType;
    private String gameStageId;
    private String stageName;
    private String levelName;
    /**
     * Because this pattern is fixed-width with the largest unit first, plain string comparison
     * orders games by time.
     */
    private String scheduleDate; // yyyy-MM-dd HH:mm:ss
    private String gameCourt;
    /**
     * status has no documented values in this class; it is a separate int from liveState.
     */
    private int status;
    private int liveState;
    /**
     * Check this before liveState when deciding whether a game can be watched, because a 0 here
     * means there is no broadcast whatever liveState says.
     */
    private int activityLiveId; // 0 表示没有直播
    private String homeTeamId;
    private String homeTeamName;
    private String homeTeamPicture;
    private int homeTeamScore;
    /**
     * Points are separate from scores and, per the class comment, are shown only when gameType is
     * 0.
     */
    private int homeTeamPoint;
    private String awayTeamId;
    private String awayTeamName;
    private String awayTeamPicture;
    private int awayTeamScore;
    private int awayTeamPoint;

    public String getId() {
        return id;
    }

    public int getGameType() {
        return gameType;
    }

    public String getGameStageId() {
        return gameStageId;
    }

    public String getStageName() {
        return stageName;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public String getGameCourt() {
        return gameCourt;
    }

    public int getStatus() {
        return status;
    }

    public int getLiveState() {
        return liveState;
    }

    public int getActivityLiveId() {
        return activityLiveId;
    }

    public String getHomeTeamId() {
        return homeTeamId;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public String getHomeTeamPicture() {
        return homeTeamPicture;
    }

    public int getHomeTeamScore() {
        return homeTeamScore;
    }

    public int getHomeTeamPoint() {
        return homeTeamPoint;
    }

    public String getAwayTeamId() {
        return awayTeamId;
    }

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public String getAwayTeamPicture() {
        return awayTeamPicture;
    }

    public int getAwayTeamScore() {
        return awayTeamScore;
    }

    public int getAwayTeamPoint() {
        return awayTeamPoint;
    }
}
