package com.umeng.message;

/**
 * Stand-in for the Umeng push enable/disable callback.
 */
public interface IUmengCallback {

    void onSuccess();

    void onFailure(String code, String message);
}
