package com.lannovik.dida.droid.bean;

/**
 * 俱乐部参加的赛事
 */
public class ClubMatch {

    private String gameName;
    private String backgroundPicture;

    public String getGameName() {
        return gameName;
    }

    public String getBackgroundPicture() {
        return backgroundPicture;
    }
}
