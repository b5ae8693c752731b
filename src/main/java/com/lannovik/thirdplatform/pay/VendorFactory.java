package com.lannovik.thirdplatform.pay;

import com.lannovik.thirdplatform.pay.alipay.AlipayVendor;
import com.lannovik.thirdplatform.pay.wallet.WalletVendor;
import com.lannovik.thirdplatform.pay.wechat.WeChatVendor;

/**
 * Factory to create an instance of {@link Vendor}.
 */
public final class VendorFactory {

    /**
     * Only static factory methods; never instantiated.
     */
    private VendorFactory() {
        // Nothing to do.
    }

    /**
     * Create an instance of {@link AlipayVendor}.
     *
     * @return An instance of {@link AlipayVendor}.
     */
    public static Vendor createAlipayVendor() {
        // Each call returns a new vendor; nothing is cached or shared between callers.
        return new AlipayVendor();
    }

    /**
     * Create an instance of {@link WeChatVendor}.
     *
     * @return An instance of {@link WeChatVendor}.
     */
    public static Vendor createWeChatVendor() {
        return new WeChatVendor();
    }


    /**
     * Create an instance of {@link WalletVendor}.
     *
     * @return An instance of {@link WalletVendor}.
     */
    public static Vendor createWalletVendor() {
        return new WalletVendor();
    }

}
