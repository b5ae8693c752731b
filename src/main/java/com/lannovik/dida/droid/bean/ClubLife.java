/*
 * Serializable record of one club timeline entry: an entry id and timeline type, an activity id
 * with its name and begin time, and id, name and picture URL for a team and an opposing team.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class ClubLife implements Serializable {
    /**
     * Java serialization compares this value on read; changing it makes previously serialized
     * instances fail to load with InvalidClassException.
     */
    private static final long serialVersionUID = 7663835226075135961L;
    private long id;
    private int timeLineType;
    private String otherTeamPictureUrl;
    private long otherTeamId;
    private String name;
    private String beginTime;
    private String teamPictureUrl;
    private String otherTeamName;
    private String teamName;
    private long activityId;
    private long teamId;

    public long getActivityId() {
        return activityId;
    }

    public void setActivityId(long activityId) {
        this.activityId = activityId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The timeline type is a raw int; this class defines no constants for its values and checks
     * none.
     */
    public int getTimeLineType() {
        return timeLineType;
    }

    public void setTimeLineType(int timeLineType) {
        this.timeLineType = timeLineType;
    }

    public String getOtherTeamPictureUrl() {
        return otherTeamPictureUrl;
    }

    public void setOtherTeamPictureUrl(String otherTeamPictureUrl) {
        this.otherTeamPictureUrl = otherTeamPictureUrl;
    }

    public long getOtherTeamId() {
        return otherTeamId;
    }

    public void setOtherTeamId(long otherTeamId) {
        this.otherTeamId = otherTeamId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The begin time is kept as a string exactly as set; nothing here parses or validates it.
     */
    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getTeamPictureUrl() {
        return teamPictureUrl;
    }

    public void setTeamPictureUrl(String teamPictureUrl) {
        this.teamPictureUrl = teamPictureUrl;
    }

    public String getOtherTeamName() {
        return otherTeamName;
    }

    public void setOtherTeamName(String otherTeamName) {
        this.otherTeamName = otherTeamName;
    }

    public long getTeamId() {
        return teamId;
    }

    public void setTeamId(long teamId) {
        this.teamId = teamId;
    }

}
