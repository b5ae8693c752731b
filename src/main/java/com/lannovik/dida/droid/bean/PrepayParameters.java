/*
 * Holds the five values a payment request needs: prepay id, nonce, package value, signature and
 * timestamp.
 */
package com.lannovik.dida.droid.bean;

/**
 * 微信支付的预支付参数
 */
public class PrepayParameters {

    private String prepay_id;
    private String nonceStr;
    private String packageValue;
    private String paySign;
    /**
     * timeStamp is held as text, not a number, and is returned unchanged.
     */
    private String timeStamp;

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getPaySign() {
        return paySign;
    }

    public String getTimeStamp() {
        return timeStamp;
    }
}
