/*
 * One membership card held at a gym: record id, gym, card number, name and type, balance, state,
 * bound phone, a check code and the creation date. It is serializable and read-only.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 场馆会员卡
 */
public class MembershipCard implements Serializable {

    /**
     * Fixed stream id checked by Java serialization.
     */
    private static final long serialVersionUID = -4501797179875117286L;

    private int id;
    private int gymId;
    private String gymName;
    private int number;
    private String cardName;
    private int cardType;
    private String cardTypeName;
    /**
     * balance is a double, so repeated additions can drift; for example, 0.1 + 0.2 gives
     * 0.30000000000000004, so round before display.
     */
    private double balance;
    /**
     * state has no documented values in this class and passes through unchecked.
     */
    private int state;
    private String phone;
    /**
     * checkCode is held as an opaque string and is never inspected here.
     */
    private String checkCode;
    private String createDate;

    public int getId() {
        return id;
    }

    public int getGymId() {
        return gymId;
    }

    public String getGymName() {
        return gymName;
    }

    public int getNumber() {
        return number;
    }

    public String getCardName() {
        return cardName;
    }

    public int getCardType() {
        return cardType;
    }

    public String getCardTypeName() {
        return cardTypeName;
    }

    public double getBalance() {
        return balance;
    }

    public int getState() {
        return state;
    }

    public String getPhone() {
        return phone;
    }

    public String getCheckCode() {
        return checkCode;
    }

    public String getCreateDate() {
        return createDate;
    }
}
