/*
 * One transaction on a membership card: its date, amount, and cost type as both a code and a
 * display name.
 */
package com.lannovik.dida.droid.bean;

/**
 * 会员卡消费明细
 */
public class MembershipCardDetails {

    private String date;
    /**
     * cost is a double, so it needs the same rounding care as the card balance.
     */
    private double cost;
    private int costType;
    private String costTypeName;

    public String getDate() {
        return date;
    }

    public double getCost() {
        return cost;
    }

    public int getCostType() {
        return costType;
    }

    public String getCostTypeName() {
        return costTypeName;
    }
}
