/*
 * Holds the WeChat app id, merchant number and API key as compile-time string constants.
 */
package com.lannovik.dida.droid.thirdplatform.pay.wechat;

public class Constants {
    //微信appid
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    //商户号
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";


    //API密钥，32位长度
    public static final String API_KEY = "YOUR_WECHAT_API_KEY";

}
