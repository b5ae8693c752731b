/*
 * Holds shared image file names and per-platform app id and secret strings as public static
 * fields. None is final, so any code can reassign them at runtime.
 */
package com.lannovik.dida.droid.config;

public class SocialConfig {

	public static String LOGO_NAME = "logo.jpg";
	public static String SHARE_NAME = "share.jpg";
	public static String SHARE_LIVE = "live.jpg";
	
	public static String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
	public static String WEIXIN_APPSECRET = "YOUR_WEIXIN_APPSECRET";
	public static String QQ_APPID = "YOUR_QQ_APPID";
	public static String QQ_APPSECRET = "YOUR_QQ_APPSECRET";
	public static String WEIBO_APPID = "YOUR_WEIBO_APPID";
	public static String WEIBO_APPSECRET = "YOUR_WEIBO_APPSECRET";

}
