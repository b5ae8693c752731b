/*
 * Summarises a match a club takes part in, with an id, a game name and a background picture
 * string, all of which can only be read.
 */
package com.lannovik.dida.droid.bean;

/**
 * 俱乐部参加的赛事
 */
public class ClubMatch {

    private long id;
    private String gameName;
    private String backgroundPicture;

    public long getId() {
        return id;
    }

    public String getGameName() {
        return gameName;
    }

    public String getBackgroundPicture() {
        return backgroundPicture;
    }
}
