/*
 * Team registered in an event, with a String id, a name and a picture.
 */
package com.lannovik.dida.droid.bean;

/**
 * 参赛队伍
 */
public class MatchTeam {

    private String teamId;
    private String teamName;
    private String pictureUrl;

    public String getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }
}
