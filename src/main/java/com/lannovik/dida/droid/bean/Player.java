/*
 * One member signed up for an activity: user id, name, avatar, phone, height, weight, payment
 * state and verification type. The object is read-only.
 */
package com.lannovik.dida.droid.bean;

/**
 * 活动报名成员
 *
 * payState: 1 未支付, 2 已支付, 3 已退款
 */
public class Player {

    private long userId;
    private String userName;
    private String pictureUrl;
    private String phone;
    private int height;
    private int weight;
    /**
     * payState is a plain int, so values outside 1 to 3 pass through unchecked; only 2 marks a
     * paid member.
     */
    private int payState;
    private int verifyType;

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getPhone() {
        return phone;
    }

    public int getHeight() {
        return height;
    }

    public int getWeight() {
        return weight;
    }

    public int getPayState() {
        return payState;
    }

    public int getVerifyType() {
        return verifyType;
    }
}
