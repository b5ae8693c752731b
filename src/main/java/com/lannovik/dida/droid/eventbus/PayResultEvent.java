/*
 * Payment result values: a refresh after payment, an order submission, and ERR_* result codes.
 */
package com.lannovik.dida.droid.eventbus;

/**
 * 支付结果事件
 */
public enum PayResultEvent {
    /**
     * 微信支付成功后刷新
     */
    UPDATE,
    SUMMBITORDER,
    ERR_OK,
    ERR_COMM,
    ERR_USER_CANCEL,
    ERR_SENT_FAILED,
    ERR_AUTH_DENIED,
    ERR_UNSUPPORT,
    ERR_ORTHER
}
