/*
 * Holds one gym booking order: order and pay status codes, the gym's location and contact details,
 * the booked time, prices and sport. getDate and getOrderDate each fall back to the other field
 * when their own is empty, so a caller gets a date if either one was set. The status fields accept
 * any int, and the constants give the codes they are meant to hold.
 */
package com.lannovik.dida.droid.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 场馆预订订单
 */
public class GymOrder implements Serializable {
    private static final long serialVersionUID = -7455730976507354876L;

    /**
     * An unset orderStatus of 0 reads as ORDER_STATUS_NO_PAY.
     */
    public static final int ORDER_STATUS_NO_PAY = 0;
    public static final int ORDER_STATUS_BOOKED = 1;
    public static final int ORDER_STATUS_COMPLETE = 2;
    public static final int ORDER_STATUS_CANCELLED = 3;

    /**
     * The pay codes start at 1, so a payStatus that was never set (0) matches none of them.
     */
    public static final int PAY_STATUS_NOT_PAY = 1; //未支付
    public static final int PAY_STATUS_PAID = 2; //已经支付
    public static final int PAY_STATUS_MONEY_BACK = 3;//已经退款

    /**
     * halfField of 0 is full court, so an unset value reads as full court.
     */
    public static final int HALFFIELD_FULL = 0;//全场
    public static final int HALFFIELD_HALF = 1;//半场

    private long id;

    //场馆预约 支付 status（int）
    private int orderStatus;

    private int payStatus;

    private int halfField;

    /**
     * The accessors keep the underscore spelling, as getOrder_internal_no and
     * setOrder_internal_no.
     */
    private String order_internal_no;
    //预订日期
    private String date;
    //场馆名称
    private String gymName;
    //场馆地址
    private String gymAddress;
    //场馆纬度
    private double latitude;
    //场馆经度
    private double longitude;
    //场馆电话
    private String gymPhone;

    //场地名称
    private String fieldName;
    //开始时间
    private String beginTime;
    //结束时间
    private String endTime;
    //实际价
    private float finalPay;
    //优惠后实际价格
    private float discountPay;

    /**
     * This is an int code. The readable sport name is held separately in sportName, and nothing
     * here keeps the two in step.
     */
    private int sport;
    //运动名称
    private String sportName;

    //场馆id
    private long gymId;

    //联系方式
    private String contact;

    //手机号码
    private String phone;

    //新场馆的照片
    private String photo;
    //订单日期
    private String orderDate;
    //新场馆的标签
    private GymFieldTags newTags;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGymPhone() {
        return gymPhone;
    }

    public void setGymPhone(String gymPhone) {
        this.gymPhone = gymPhone;
    }

    public int getHalfField() {
        return halfField;
    }

    public void setHalfField(int halfField) {
        this.halfField = halfField;
    }

    public String getSportName() {
        return sportName;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }


    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }


    /**
     * TextUtils.isEmpty is true for null and for a zero-length string. In either case orderDate is
     * returned instead. For example, date "" with orderDate "B" returns "B". If both are empty,
     * the returned value is orderDate, which may itself be null or "".
     */
    public String getDate() {
        return TextUtils.isEmpty(date) ? orderDate : date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public float getFinalPay() {
        return finalPay;
    }

    public void setFinalPay(float finalPay) {
        this.finalPay = finalPay;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getSport() {
        return sport;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getGymName() {
        return gymName;
    }

    public void setGymName(String gymName) {
        this.gymName = gymName;
    }

    public String getOrder_internal_no() {
        return order_internal_no;
    }

    public void setOrder_internal_no(String order_internal_no) {
        this.order_internal_no = order_internal_no;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public float getDiscountPay() {
        return discountPay;
    }

    public void setDiscountPay(float discountPay) {
        this.discountPay = discountPay;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public GymFieldTags getNewTags() {
        return newTags;
    }

    public void setNewTags(GymFieldTags newTags) {
        this.newTags = newTags;
    }

    public long getGymId() {
        return gymId;
    }

    public void setGymId(long gymId) {
        this.gymId = gymId;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getGymAddress() {
        return gymAddress;
    }

    public void setGymAddress(String gymAddress) {
        this.gymAddress = gymAddress;
    }

    /**
     * This mirrors getDate with the roles swapped. When orderDate is null or "", date is returned,
     * so with orderDate null and date "A" the result is "A".
     */
    public String getOrderDate() {
        return TextUtils.isEmpty(orderDate) ? date : orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }
}
