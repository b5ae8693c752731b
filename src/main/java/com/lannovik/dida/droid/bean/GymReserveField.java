/*
 * Holds one bookable field of a gym for a given order date: the sport, opening and closing times,
 * full-court and half-court price lists, whether half court is supported, and a list of per-slot
 * booking states. GymReservePerDay reads openTime and closeTime from these objects to work out the
 * hour range of a day.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功能描述：场馆预定日期的数据
 */
public class GymReserveField implements Serializable {
    private static final long serialVersionUID = -3719604162629007968L;

    /**
     * These are the codes held in the orderInfo list: 0 free, 1 half court booked, 2 full court
     * booked.
     */
    public static final int ORDER_INFO_FIELD_AVAILABLE = 0;//空闲
    public static final int ORDER_INFO_FIELD_HALF = 1;//半场已预约
    public static final int ORDER_INFO_FIELD_OCCUPIED = 2;//全场已预约


    /**
     * A field that supports half court is 1, and one that does not is 0, so an unset int means no
     * half court.
     */
    public static final int FIELD_HAS_HALF = 1;//支持半场
    public static final int FIELD_NO_HALF = 0;//无半场



    private long id;
    private long gymId;
    private int sportType;
    private String sportName;
    /**
     * GymReservePerDay turns these strings into hours with DidaTimeUtils.getHourIndex. Results of
     * 0 or below are ignored there.
     */
    private String openTime;
    private String closeTime;
    /**
     * The getters return these lists themselves, not copies, so a caller that edits a list changes
     * this object.
     */
    private ArrayList<Float> price;
    private ArrayList<Float> halfCourtPrice;
    private String orderDate;
    private int halfField;
    /**
     * This holds one code per slot, unlike GymReservePerDay's single int orderInfo.
     */
    private ArrayList<Integer> orderInfo;

    private int adminCode;

    public ArrayList<Integer> getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(ArrayList<Integer> orderInfo) {
        this.orderInfo = orderInfo;
    }

    public int getAdminCode() {
        return adminCode;
    }

    public void setAdminCode(int adminCode) {
        this.adminCode = adminCode;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public long getGymId() {
        return gymId;
    }

    public void setGymId(long gymId) {
        this.gymId = gymId;
    }

    public ArrayList<Float> getPrice() {
        return price;
    }

    public void setPrice(ArrayList<Float> price) {
        this.price = price;
    }

    public ArrayList<Float> getHalfCourtPrice() {
        return halfCourtPrice;
    }

    public void setHalfCourtPrice(ArrayList<Float> halfCourtPrice) {
        this.halfCourtPrice = halfCourtPrice;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getHalfField() {
        return halfField;
    }

    public void setHalfField(int halfField) {
        this.halfField = halfField;
    }
}
