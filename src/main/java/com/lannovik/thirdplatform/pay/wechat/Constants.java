/*
 * Holds the WeChat app, merchant and API key values as static string constants.
 */
package com.lannovik.thirdplatform.pay.wechat;

public class Constants {
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String MCH_ID = "YOUR_WECHAT_MCH_ID";

    public static final String API_KEY = "YOUR_WECHAT_API_KEY";
}
