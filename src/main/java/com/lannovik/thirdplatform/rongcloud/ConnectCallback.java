/*
 * Reports a connect attempt's outcome: user id on success, an error code, or an incorrect token.
 */
package com.lannovik.thirdplatform.rongcloud;

import io.rong.imlib.RongIMClient;

public interface ConnectCallback {

    void onConnectCompleted(String userId);

    void onConnectError(RongIMClient.ErrorCode errorCode);

    void onTokenIncorrect();

}
