/*
 * Declares a payment vendor that pays an order and reports through callback.
 */
package com.lannovik.dida.droid.thirdplatform.pay;

import android.app.Activity;

public interface Vendor {

    void pay(Activity activity,Order order, PayCallback callback);

}
