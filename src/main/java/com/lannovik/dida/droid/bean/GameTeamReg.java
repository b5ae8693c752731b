/*
 * Carries only the string id returned for a registration.
 */
package com.lannovik.dida.droid.bean;

/**
 * 赛事报名结果
 */
public class GameTeamReg {

    private String id; // 报名支付单号

    public String getId() {
        return id;
    }
}
