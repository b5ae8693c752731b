/*
 * Holds event details shown with a registration, Serializable and for reading only. It has name,
 * start, end and deadline strings, three per-team fee amounts, a team count and a member limit.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 报名详情中的赛事信息
 */
public class GameDetail implements Serializable {

    private static final long serialVersionUID = -6202926765946181386L;

    private String gameName;
    /**
     * The dates are plain strings, and nothing here parses or compares them.
     */
    private String startDate;
    private String endDate;
    private String registrationDeadline;
    /**
     * The fees are whole ints, so a fractional amount cannot be held.
     */
    private int registrationCost; // 报名费 (元/队)
    private int deposit; // 保证金 (元/队)
    private int insurance; // 保险 (元/队)
    private int teamCnt;
    private int memberCntLimit; // 0 为不限

    public String getGameName() {
        return gameName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getRegistrationDeadline() {
        return registrationDeadline;
    }

    public int getRegistrationCost() {
        return registrationCost;
    }

    public int getDeposit() {
        return deposit;
    }

    public int getInsurance() {
        return insurance;
    }

    public int getTeamCnt() {
        return teamCnt;
    }

    public int getMemberCntLimit() {
        return memberCntLimit;
    }
}
