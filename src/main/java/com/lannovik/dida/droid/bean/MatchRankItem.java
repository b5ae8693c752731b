/*
 * One flattened row for the standings list. It carries the stage type, the stage name, a group
 * title and one MatchGroupScore, and every field has a setter so the client can assemble rows.
 */
package com.lannovik.dida.droid.bean;

/**
 * 积分榜列表的一行 (客户端由 ScoreBoard/GroupRank 展开得到)
 *
 * gameType: 0 小组赛, 1 淘汰赛, 2 排名赛
 */
public class MatchRankItem {

    private int gameType;
    private String gameTypeName;
    private String title; // 小组名
    /**
     * Whether this score is a team row or a match pairing depends on gameType, so set the two
     * together.
     */
    private MatchGroupScore groupScore;

    public int getGameType() {
        return gameType;
    }

    public void setGameType(int gameType) {
        this.gameType = gameType;
    }

    public String getGameTypeName() {
        return gameTypeName;
    }

    public void setGameTypeName(String gameTypeName) {
        this.gameTypeName = gameTypeName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public MatchGroupScore getGroupScore() {
        return groupScore;
    }

    public void setGroupScore(MatchGroupScore groupScore) {
        this.groupScore = groupScore;
    }
}
