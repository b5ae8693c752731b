package com.umeng.message;

/**
 * Stand-in for the Umeng push registration callback. Two SDK generations are in use: the newer
 * overrides onSuccess/onFailure, the older onRegistered. All are default methods; a successful
 * registration calls both onSuccess and onRegistered with the device token.
 */
public interface IUmengRegisterCallback {

    default void onSuccess(String deviceToken) {
    }

    default void onFailure(String code, String message) {
    }

    default void onRegistered(String deviceToken) {
    }
}
