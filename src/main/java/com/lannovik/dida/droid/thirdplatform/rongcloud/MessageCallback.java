/*
 * Reports only whether a send worked, with no message or error detail.
 */
package com.lannovik.dida.droid.thirdplatform.rongcloud;

/**
 * 通用的发送消息接口
 */
public interface MessageCallback {
    void onSuccess();
    void onError();
}
