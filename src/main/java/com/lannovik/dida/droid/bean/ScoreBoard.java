/*
 * One stage of the standings: its name, its game type and its list of GroupRank entries.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 积分榜的一个赛段
 *
 * gameType: 0 小组赛, 1 淘汰赛, 2 排名赛
 */
public class ScoreBoard {

    private String name;
    private int gameType;
    /**
     * This list is null when not filled, so guard it before expanding it into rows.
     */
    private List<GroupRank> groupRank;

    public String getName() {
        return name;
    }

    public int getGameType() {
        return gameType;
    }

    public List<GroupRank> getGroupRank() {
        return groupRank;
    }
}
