package com.lannovik.dida.droid.thirdplatform.pay;

/**
 * Interface of callback invoked after completing payment.
 */
public interface PayCallback {
    /**
     * A callback method invoked after completing payment.
     *
     * @param result result of completing payment.
     */
    void onPayCompleted(PayResult result);
}
