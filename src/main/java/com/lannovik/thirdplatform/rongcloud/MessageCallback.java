/*
 * Reports only whether a send succeeded or failed, with no detail.
 */
package com.lannovik.thirdplatform.rongcloud;

public interface MessageCallback {

    void onSuccess();

    void onError();
}
