package com.lannovik.dida.droid.thirdplatform.pay;

import com.lannovik.dida.droid.bean.PrepayParameters;

import java.io.Serializable;

/**
 * An order handed to a payment vendor. The screens fill it from their own order (gym order, game
 * fee, match registration); the mall and match servers return it ready made from their paySign
 * calls. For WeChat Pay only the server's prepay parameters are used.
 */
public class Order implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Order number the payment is made for (the app's order id as text). */
    private String orderNo;
    /** Amount in yuan, as text ("35.5"). */
    private String price;
    /** Short title shown by the payment app. */
    private String subject;
    /** Longer description shown by the payment app. */
    private String detail;
    /** Minutes after which the unpaid payment expires. */
    private int timeoutMinutes;
    /** What is being paid for (1001 gym order, 101 mall/match order, ...); set by the client. */
    private int orderType;
    /** Prepay parameters from the server, needed to start WeChat Pay. */
    private PrepayParameters prepayParameters;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getTimeoutMinutes() {
        return timeoutMinutes;
    }

    public void setTimeoutMinutes(int timeoutMinutes) {
        this.timeoutMinutes = timeoutMinutes;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public PrepayParameters getPrepayParameters() {
        return prepayParameters;
    }

    public void setPrepayParameters(PrepayParameters prepayParameters) {
        this.prepayParameters = prepayParameters;
    }

    @Override
    public String toString() {
        return "Order{" +
                "orderNo='" + orderNo + '\'' +
                ", price='" + price + '\'' +
                ", subject='" + subject + '\'' +
                ", detail='" + detail + '\'' +
                ", timeoutMinutes=" + timeoutMinutes +
                ", orderType=" + orderType +
                '}';
    }
}
