package com.lannovik.dida.droid.thirdplatform.rongcloud;

/**
 * Reports how a connect attempt ended; only success carries the user id.
 */
public interface ConnectCallback {

    /** Token 错误 */
    void onTokenIncorrect();

    /** 连接错误 */
    void onConnectError();

    /** 连接成功 */
    void onConnectCompleted(String userId);
}
