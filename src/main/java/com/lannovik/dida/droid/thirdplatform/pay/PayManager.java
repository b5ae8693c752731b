package com.lannovik.dida.droid.thirdplatform.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lannovik.dida.droid.thirdplatform.pay.wechat.WeChatVendor;

/**
 * Starts payments with the vendor the user picked. WeChat Pay answers asynchronously through
 * wxapi/WXPayEntryActivity, which posts a PayResultEvent; Alipay answers through the callback.
 * Nothing here marks an order paid: only the vendor's answer (or the server) does.
 */
public class PayManager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Vendor weChatVendor = new WeChatVendor();

    /**
     * The Alipay vendor. The Alipay SDK is not part of this build, so there is none unless one is
     * registered with {@link #setAlipayVendor(Vendor)}; without it every Alipay payment reports
     * FAILED and the order stays unpaid.
     */
    private Vendor alipayVendor;

    public static PayManager getInstance() {
        return Singleton.INSTANCE;
    }

    private static final class Singleton {
        private static final PayManager INSTANCE = new PayManager();
    }

    private PayManager() {
    }

    public void setAlipayVendor(Vendor alipayVendor) {
        this.alipayVendor = alipayVendor;
    }

    /**
     * Hands the order's prepay parameters to WeChat. The result is delivered later as a
     * PayResultEvent from WXPayEntryActivity. An order without prepay parameters is not sent.
     */
    public void payByWeChat(Activity activity, Order order) {
        if (activity == null || order == null || order.getPrepayParameters() == null) {
            return;
        }
        weChatVendor.pay(activity, order, null);
    }

    /**
     * Pays the order with Alipay; the callback hears the outcome on the main thread.
     */
    public void payByAlipay(Activity activity, final Order order, final PayCallback callback) {
        if (alipayVendor == null || activity == null || order == null) {
            report(callback, new PayResult(order, PayResult.PayResultStatus.FAILED,
                    "支付宝支付不可用"));
            return;
        }
        alipayVendor.pay(activity, order, new PayCallback() {
            @Override
            public void onPayCompleted(PayResult result) {
                if (result != null && result.getOrder() == null) {
                    result.setOrder(order);
                }
                report(callback, result);
            }
        });
    }

    private void report(final PayCallback callback, final PayResult result) {
        if (callback == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onPayCompleted(result);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onPayCompleted(result);
                }
            });
        }
    }
}
