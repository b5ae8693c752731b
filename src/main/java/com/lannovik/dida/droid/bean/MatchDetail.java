/*
 * Full detail of one event: its dates, registration deadline, per-team fees, the current team
 * count, the team and member limits, and whether the event needs authorization. The object is
 * serializable and read-only.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 赛事详情
 */
public class MatchDetail implements Serializable {

    /**
     * Fixed stream id checked by Java serialization; changing it breaks reading instances that
     * were already stored.
     */
    private static final long serialVersionUID = 3512928962616994649L;

    /**
     * id is a long here, while the list row Match keeps its id as a String, so convert when moving
     * between the two.
     */
    private long id;
    private String gameName;
    private String backgroundPicture;
    private String startDate;
    private String endDate;
    private String registrationDeadline; // yyyy-MM-dd
    /**
     * Amounts are whole ints, so fractions of a yuan cannot be held.
     */
    private int registrationCost; // 报名费 (元/队)
    private int deposit; // 保证金 (元/队)
    private int insurance; // 保险 (元/队)
    /**
     * Compare teamCnt with teamLimits only when the limit is nonzero: teamCnt 8 with teamLimits 0
     * is never full, while teamCnt 8 with teamLimits 8 is.
     */
    private int teamCnt;
    private int teamLimits; // 0 为不限
    private int memberCntLimit; // 0 为不限
    private boolean isAuthGame;

    public long getId() {
        return id;
    }

    public String getGameName() {
        return gameName;
    }

    public String getBackgroundPicture() {
        return backgroundPicture;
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

    public int getTeamLimits() {
        return teamLimits;
    }

    public int getMemberCntLimit() {
        return memberCntLimit;
    }

    public boolean isAuthGame() {
        return isAuthGame;
    }
}
