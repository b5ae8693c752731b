/*
 * Holds a team entry in a registration, Serializable and for reading only: team id, team name and
 * a state code that separates unpaid teams from registered ones.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 报名详情中的报名队伍
 *
 * state: 1 未付款, 2 已报名
 */
public class GameTeam implements Serializable {

    private static final long serialVersionUID = 4788841154152082191L;

    private long teamId;
    private String teamName;
    /**
     * The default 0 matches neither listed state.
     */
    private int state;

    public long getTeamId() {
        return teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public int getState() {
        return state;
    }
}
