package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek speech engine start-up callback; code 0 is success.
 */
public interface InitListener {
    void onInit(int code);
}
