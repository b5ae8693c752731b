/*
 * Holds one standings entry in one of two shapes: a group-stage team row (rank, name, wins,
 * losses, forfeits, points) or a knockout pairing with both teams' names, pictures and scores. A
 * reader has to know which shape it is reading from context, because both sets of fields are
 * always present.
 */
package com.lannovik.dida.droid.bean;

/**
 * 积分榜中一支队伍的成绩, 淘汰赛时为一场比赛的两队比分
 */
public class MatchGroupScore {

    /**
     * The type does not record which shape it holds, so fields of the unused set keep their
     * defaults of 0 or null.
     */
    private int rank;
    private String teamName;
    private int winCnt;
    private int loseCnt;
    /**
     * Forfeits are counted apart from losses, so winCnt + loseCnt does not have to equal the games
     * played.
     */
    private int abstainCnt;
    private int point;
    private String homeTeamName;
    private String homeTeamPicture;
    private int homeTeamScore;
    private String awayTeamName;
    private String awayTeamPicture;
    private int awayTeamScore;

    public int getRank() {
        return rank;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getWinCnt() {
        return winCnt;
    }

    public int getLoseCnt() {
        return loseCnt;
    }

    public int getAbstainCnt() {
        return abstainCnt;
    }

    public int getPoint() {
        return point;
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

    public String getAwayTeamName() {
        return awayTeamName;
    }

    public String getAwayTeamPicture() {
        return awayTeamPicture;
    }

    public int getAwayTeamScore() {
        return awayTeamScore;
    }
}
