/*
 * Turns raw input and numbers into checks and display strings for the UI. It covers regex checks
 * on phone and email, length checks on passwords, masking and digit extraction, haversine
 * distances and their labels, image subtypes taken from paths, and relative day labels. Date
 * parsing and the clock-time pieces come from DidaTimeUtils, so any change to the formats it
 * accepts changes what these labels show. Every method is static and keeps no state; the only
 * fixed data is the patterns, the length limits and the gym id table.
 */
package com.lannovik.dida.droid.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 文本相关的工具：手机号、邮箱、密码校验，距离、时间、网速的显示文字，文件类型等。
 */
public class DidaTextUtils {

    /** 地球平均半径，米 */
    private static final double EARTH_RADIUS_METERS = 6371000.0;

    /** 1 开头的 11 位手机号 */
    private static final Pattern MOBILE_NO = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    /** 登录密码长度，与修改密码界面的限制相同 */
    private static final int PASSWORD_MIN_LENGTH = 6;
    private static final int PASSWORD_MAX_LENGTH = 16;

    /**
     * 按两个半小时一段预订场地的球馆 id（BookFieldActivity 的 special gym）：
     * 水工体育中心（订单里的 shuigongOrderBlock 即它的时段序号，09:00 到 21:30 共五段）。
     */
    private static final long[] SPECIAL_GYM_IDS = {3};

    private DidaTextUtils() {
    }

    public static boolean isMobileNo(String text) {
        // Surrounding spaces are trimmed before matching, so " 13812345678 " passes; null gives
        // false rather than an exception.
        return text != null && MOBILE_NO.matcher(text.trim()).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text.trim()).matches();
    }

    /**
     * 密码长度在 6 到 16 位之间。
     */
    public static boolean isValidPassword(String password) {
        if (password == null) {
            return false;
        }
        int length = password.length();
        // length() counts UTF-16 units, so a character outside the basic plane counts as two
        // toward the 6 to 16 limit.
        return length >= PASSWORD_MIN_LENGTH && length <= PASSWORD_MAX_LENGTH;
    }

    /**
     * 隐藏手机号中间四位，例如 13812345678 得 138****5678；不足 7 位原样返回。
     */
    public static String maskPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String p = phone.trim();
        // The value returned here is the trimmed text, not the raw argument.
        if (p.length() < 7) {
            return p;
        }
        return p.substring(0, 3) + "****" + p.substring(p.length() - 4);
    }

    /**
     * 取出字符串里所有的数字，例如融云会话 id "group_123" 得 "123"；没有数字得空串。
     */
    public static String getAllDigit(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Only ASCII 0-9 are kept, and digits from separate runs are joined, so "a1b2" gives "12".
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '0' && c <= '9') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 两个经纬度之间的球面距离，单位米。
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double dLat = radLat2 - radLat1;
        double dLon = Math.toRadians(lon2) - Math.toRadians(lon1);
        // This is the haversine form: a is the squared half-chord between the points on a unit
        // sphere and c is the central angle in radians, which is then scaled by the mean radius;
        // identical points give a = 0 and 0 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        return EARTH_RADIUS_METERS * c;
    }

    /**
     * 两个经纬度之间的距离文字，见 getDistanceString(double)。
     */
    public static String getDistanceString(double lat1, double lon1, double lat2, double lon2) {
        return getDistanceString(getDistance(lat1, lon1, lat2, lon2));
    }

    /**
     * 距离（米）的显示文字：不到 1 公里显示整米数，例如 "850m"；否则保留一位小数，例如 "3.2km"。
     */
    public static String getDistanceString(double meters) {
        // Negative input is clamped to zero, so the label never reads "-5m".
        if (meters < 0) {
            meters = 0;
        }
        if (meters < 1000) {
            return Math.round(meters) + "m";
        }
        // For example, 3240 m gives 3.24, printed with one decimal as "3.2km"; Locale.CHINA fixes
        // the decimal separator as a point.
        return String.format(Locale.CHINA, "%.1fkm", meters / 1000);
    }

    /**
     * 文件的图片类型（用作 "image/" 之后的部分）：扩展名小写，jpg 写作 jpeg；没有扩展名按 jpeg。
     */
    public static String getFileType(String path) {
        if (TextUtils.isEmpty(path)) {
            return "jpeg";
        }
        String name = path;
        // The query string is cut off first, so dots inside parameters can't be read as the
        // extension.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        // No dot, a dot inside a directory name (before the last slash, as in a.b/c) or a trailing
        // dot all fall back to jpeg.
        if (dot < 0 || dot < slash || dot == name.length() - 1) {
            return "jpeg";
        }
        // For example, "/x/IMG.JPG?w=1" becomes "IMG.JPG" with extension "jpg" and returns "jpeg";
        // Locale.US keeps the lowercasing independent of the device language.
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        if ("jpg".equals(ext)) {
            return "jpeg";
        }
        return ext;
    }

    /**
     * 预订表一行的标题：开始和结束整点分两行，例如 9 得 "09:00\n10:00"。
     */
    public static String getHourTitleByHour(int hour) {
        // The hour is not bounded, so 23 gives "23:00\n24:00".
        return String.format(Locale.CHINA, "%02d:00\n%02d:00", hour, hour + 1);
    }

    /**
     * 发布时间距今多久：刚刚、N分钟前、N小时前、N天前，超过 30 天显示日期。
     * 时间为 yyyy-MM-dd HH:mm:ss（也接受带毫秒的或毫秒数）；无法识别时原样返回。
     */
    public static String getPassedTimeString(Context context, String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        Date date = DidaTimeUtils.parseDate(time);
        if (date == null) {
            return time;
        }
        // The elapsed text is measured against the device clock, so a time later than now reads as
        // 刚刚.
        return DidaTimeUtils.getTimeElapse(date.getTime());
    }

    /**
     * 约球列表的时间文字：今天、明天、后天写成汉字，其他日期写 "MM-dd 周X"，后面跟时段，
     * 例如 "今天 19:30-21:00"、"05-20 周六 09:00-11:00"。
     */
    public static String getGameCustomDateLabel(String beginDate, String beginTime, String endTime) {
        // The time range is built before the date check, so the fallback still shows it when
        // beginDate can't be parsed.
        String timeRange = DidaTimeUtils.getBeginToEndTime(beginTime, endTime);
        Date date = DidaTimeUtils.parseDate(beginDate);
        if (date == null) {
            return (beginDate == null ? "" : beginDate) + " " + timeRange;
        }
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar today = Calendar.getInstance();
        // diff counts calendar days, not 24-hour spans, so a game at 01:00 tomorrow seen at 23:00
        // today is still 1 (明天).
        int diff = daysBetween(today, day);
        String dayLabel;
        if (diff == 0) {
            dayLabel = "今天";
        } else if (diff == 1) {
            dayLabel = "明天";
        } else if (diff == 2) {
            dayLabel = "后天";
        } else {
            // Past dates (negative diff) and dates three or more days ahead both take this branch;
            // the weekday is computed again from beginDate by getDayOfWeek.
            dayLabel = String.format(Locale.CHINA, "%02d-%02d", day.get(Calendar.MONTH) + 1,
                    day.get(Calendar.DAY_OF_MONTH)) + " " + DidaTimeUtils.getDayOfWeek(beginDate);
        }
        return dayLabel + " " + timeRange;
    }

    /** 两个日历日相差的天数（to 减 from），只看年月日 */
    private static int daysBetween(Calendar from, Calendar to) {
        // The clones keep the caller's Calendars untouched while their time fields are cleared.
        Calendar a = (Calendar) from.clone();
        Calendar b = (Calendar) to.clone();
        clearTime(a);
        clearTime(b);
        long diff = b.getTimeInMillis() - a.getTimeInMillis();
        // Rounding rather than truncating absorbs days that are 23 or 25 hours long across a
        // daylight-saving change.
        return (int) Math.round(diff / (24.0 * 60 * 60 * 1000));
    }

    private static void clearTime(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 上传速度（KB/s）的显示文字：不到 1024 显示 "N.NKB/s"，否则 "N.NMB/s"。
     */
    public static String networkSpeedFormat(double kbPerSecond) {
        // Negative speeds are clamped to zero before formatting.
        if (kbPerSecond < 0) {
            kbPerSecond = 0;
        }
        if (kbPerSecond < 1024) {
            return String.format(Locale.CHINA, "%.1fKB/s", kbPerSecond);
        }
        // For example, 2048 KB/s divides to 2.0 and prints "2.0MB/s".
        return String.format(Locale.CHINA, "%.1fMB/s", kbPerSecond / 1024);
    }

    /**
     * 该球馆是否按两个半小时一段预订（见 SPECIAL_GYM_IDS）。
     */
    public static boolean isSpecialGym(long gymId) {
        // This is a linear scan of the id table; adding ids there switches more gyms to the long
        // booking slots.
        for (long id : SPECIAL_GYM_IDS) {
            if (id == gymId) {
                return true;
            }
        }
        return false;
    }
}
