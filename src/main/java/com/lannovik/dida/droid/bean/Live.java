/*
 * Holds the push-stream data for one live broadcast: room id, title, chat room, stream address,
 * message, cover picture, stats switch, current quarter and both teams' scores. It is serializable
 * and read-only.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 直播推流信息
 */
public class Live implements Serializable {

    /**
     * Fixed stream id that Java serialization checks when it reads an instance back; changing it
     * makes stored instances fail to load.
     */
    private static final long serialVersionUID = -7746657694613514133L;

    /**
     * No setter or constructor assigns these fields, so each getter returns the Java default (0 or
     * null) unless the object is filled by reflection or deserialization.
     */
    private int rid;
    private String title;
    private String chatroomId;
    private String publish; // 推流地址
    private String message;
    private String pictureUrl;
    /**
     * Only the value 1 has a meaning in this class; 0 and any other value just pass through.
     */
    private int techStatsType; // 1 开启技术统计
    private int quarter;
    private int homeTeamScore;
    private int awayTeamScore;

    public int getRid() {
        return rid;
    }

    public String getTitle() {
        return title;
    }

    public String getChatroomId() {
        return chatroomId;
    }

    public String getPublish() {
        return publish;
    }

    public String getMessage() {
        return message;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getTechStatsType() {
        return techStatsType;
    }

    public int getQuarter() {
        return quarter;
    }

    public int getHomeTeamScore() {
        return homeTeamScore;
    }

    public int getAwayTeamScore() {
        return awayTeamScore;
    }
}
