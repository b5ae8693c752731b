/*
 * Describes one live broadcast for its detail view: stream URL, chat room, host user, sponsor and
 * promotion links, the scheduled game with both teams and scores, support counts, viewer counts
 * and two timestamps. setFollowed is the only mutator, so isFollowed is the one field the client
 * can change in place without fetching the object again.
 */
package com.lannovik.dida.droid.bean;

/**
 * 直播详情
 *
 * state: 1 直播中, 2 暂停, 3 已结束
 */
public class LiveDetail {

    private int id;
    private String title;
    /**
     * state is a plain int, so a value outside the documented 1 to 3 passes through unchecked.
     */
    private int state;
    private String liveUrl;
    private String chatroomId;
    private long userId;
    private String userName;
    private String sponsorLogo;
    private String thumbnailUrl;
    private String generalizeUrl;
    /**
     * A value of 0 here means no game was filled in, since 0 is the int default.
     */
    private int gameScheduleId;
    private int homeTeamId;
    private String homeTeamName;
    private int awayTeamId;
    private String awayTeamName;
    private int homeScore;
    private int awayScore;
    /**
     * Support counts and the two support flags below are kept independently; nothing here keeps a
     * count in step with a flag.
     */
    private int homeSupportCnt;
    private int awaySupportCnt;
    /**
     * The home and away flags are separate booleans, and nothing in this class stops both from
     * being true at once.
     */
    private boolean isHomeSupport;
    private boolean isAwaySupport;
    private boolean isFollowed;
    /**
     * onlineCnt and watchCnt are separate counters; neither is derived from the other here.
     */
    private int onlineCnt;
    private int watchCnt;
    /**
     * Both times are raw strings; no parsing or time-zone handling happens in this class.
     */
    private String serverTime;
    private String sysLastUpdate;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getState() {
        return state;
    }

    public String getLiveUrl() {
        return liveUrl;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getSponsorLogo() {
        return sponsorLogo;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getGeneralizeUrl() {
        return generalizeUrl;
    }

    public int getGameScheduleId() {
        return gameScheduleId;
    }

    public int getHomeTeamId() {
        return homeTeamId;
    }

    public String getHomeTeamName() {
        return homeTeamName;
    }

    public int getAwayTeamId() {
        return awayTeamId;
    }

    public String getAwayTeamName() {
        return awayTeamName;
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

    public boolean isHomeSupport() {
        return isHomeSupport;
    }

    public boolean isAwaySupport() {
        return isAwaySupport;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public int getOnlineCnt() {
        return onlineCnt;
    }

    public int getWatchCnt() {
        return watchCnt;
    }

    public String getServerTime() {
        return serverTime;
    }

    public String getSysLastUpdate() {
        return sysLastUpdate;
    }
}
