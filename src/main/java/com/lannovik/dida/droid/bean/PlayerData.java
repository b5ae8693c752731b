/*
 * One player's line in the technical statistics: name, team, picture, appearances, a total and an
 * average.
 */
package com.lannovik.dida.droid.bean;

/**
 * 队员技术统计
 */
public class PlayerData {

    private String realName;
    private String teamName;
    private String pictureUrl;
    private int appearanceCnt; // 出场次数
    private int total;
    /**
     * average is a ready-made string and is not computed here; total 45 over 3 appearances would
     * give 15, but this class never checks that.
     */
    private String average;

    public String getRealName() {
        return realName;
    }

    public String getTeamName() {
        return teamName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getAppearanceCnt() {
        return appearanceCnt;
    }

    public int getTotal() {
        return total;
    }

    public String getAverage() {
        return average;
    }
}
