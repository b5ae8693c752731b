/*
 * Maps a distribution channel name to the numeric code reported for it, through one static lookup
 * over fixed name constants.
 */
package com.lannovik.dida.droid.config;

/**
 * 渠道每个渠道号对应一个数字.
 */
public class Channel {
    private static String OTHER = "other";
    private static String APPSTORE = "appstore";
    private static String BAIDU = "baidu";
    private static String TENCENT = "tencent";
    private static String ANZHI = "anzhi";
    private static String QIHU = "360";
    private static String XIAOMI = "xiaomi";
    private static String WANDOUJIA = "wandoujia";
    private static String UMENG = "umeng";
    private static String DIANSHANG = "dianshang";
    private static String MANUFACTURER = "manufacturer";
    private static String OFFLINE = "offline";
    private static String MEIZU = "meizu";
    private static String TUIGUANG1 = "tuiguang1";
    private static String TUIGUANG2 = "tuiguang2";
    private static String TUIGUANG3 = "tuiguang3";
    private static String TUIGUANG4 = "tuiguang4";
    private static String TUIGUANG5 = "tuiguang5";
    private static String CHANGGUANTUIGUANG = "changguantuiguang";


    /**
     * Compares with equals, so matching is exact and case-sensitive, and a null argument throws
     * NullPointerException on the first comparison. The codes are not contiguous: the first
     * thirteen names take 0 to 12, tuiguang1 to tuiguang4 take 21 to 24, changguantuiguang takes
     * 25 and tuiguang5 takes 45. Any unknown name falls through to 0, the same code as "other".
     * For example, "xiaomi" gives 6 and "Xiaomi" gives 0.
     */
    public static int getChannel(String channel) {
        int chann = 0;
        if (channel.equals(OTHER)) {
            chann = 0;
        } else if (channel.equals(APPSTORE)) {
            chann = 1;
        } else if (channel.equals(BAIDU)) {
            chann = 2;
        } else if (channel.equals(TENCENT)) {
            chann = 3;
        } else if (channel.equals(ANZHI)) {
            chann = 4;
        } else if (channel.equals(QIHU)) {
            chann = 5;
        } else if (channel.equals(XIAOMI)) {
            chann = 6;
        } else if (channel.equals(WANDOUJIA)) {
            chann = 7;
        } else if (channel.equals(UMENG)) {
            chann = 8;
        } else if (channel.equals(DIANSHANG)) {
            chann = 9;
        } else if (channel.equals(MANUFACTURER)) {
            chann = 10;
        } else if (channel.equals(OFFLINE)) {
            chann = 11;
        } else if (channel.equals(MEIZU)) {
            chann = 12;
        } else if (channel.equals(TUIGUANG1)) {
            chann = 21;
        } else if (channel.equals(TUIGUANG2)) {
            chann = 22;
        } else if (channel.equals(TUIGUANG3)) {
            chann = 23;
        } else if (channel.equals(TUIGUANG4)) {
            chann = 24;
        } else if (channel.equals(CHANGGUANTUIGUANG)) {
            chann = 25;
        }else if (channel.equals(TUIGUANG5)) {
            chann = 45;
        }
        return chann;
    }
}
