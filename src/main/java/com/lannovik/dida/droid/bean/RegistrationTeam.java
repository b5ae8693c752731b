/*
 * The team a user registered in an event, with its registration state.
 */
package com.lannovik.dida.droid.bean;

/**
 * 我在赛事中报名的队伍
 *
 * state: 1 未付款, 2 已报名
 */
public class RegistrationTeam {

    private long teamId;
    private int state;

    public long getTeamId() {
        return teamId;
    }

    public int getState() {
        return state;
    }
}
