/*
 * Converts between the server's date and time strings, Date objects and millisecond counts, and
 * builds display texts from them: durations, weekday names, clock ranges and elapsed-time labels.
 * parseDate is the central entry point, and most string-taking methods run their input through it.
 * Its format list therefore decides what they all accept, and they share its fallbacks of null, an
 * empty string or the raw input. format builds a new non-lenient SimpleDateFormat for every call,
 * so no formatter state is shared. Clock-only arithmetic splits on colons instead of parsing, and
 * dateToLong switches to UTC so that time-only patterns yield plain durations.
 */
package com.lannovik.dida.droid.util;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期与时间的换算和格式化。
 * 服务器的时间都是字符串：日期 yyyy-MM-dd，时刻 HH:mm:ss，时间点 yyyy-MM-dd HH:mm:ss，
 * 有的带毫秒 yyyy-MM-dd HH:mm:ss.S；也接受毫秒数的数字字符串。
 */
public class DidaTimeUtils {

    private static final String TAG = "DidaTimeUtils";

    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String FORMAT_YEAR_TO_MINUTE = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_YEAR_TO_DAY = "yyyy-MM-dd";
    public static final String FORMAT_HOUR_TO_MINUTE = "HH:mm";

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60 * SECOND;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * parseDate 依次尝试的格式。SimpleDateFormat 不要求用完整个字符串，
     * 所以长的格式必须排在前面，否则秒会被丢掉。
     */
    private static final String[] KNOWN_FORMATS = {
            "yyyy-MM-dd HH:mm:ss.S",
            "yyyy-MM-dd'T'HH:mm:ss",
            FORMAT_DATE_TIME,
            FORMAT_YEAR_TO_MINUTE,
            "yyyy/MM/dd HH:mm:ss",
            "yyyy/MM/dd HH:mm",
            FORMAT_YEAR_TO_DAY,
            "yyyy/MM/dd",
    };

    /**
     * The array is indexed by Calendar.DAY_OF_WEEK minus one, which counts from Sunday = 1, so it
     * starts with 周日.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private DidaTimeUtils() {
    }

    /**
     * A fresh instance is made per call because SimpleDateFormat holds mutable parse state.
     * Non-lenient mode rejects out-of-range fields such as month 13 or day 32 instead of rolling
     * them into the next period.
     */
    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.CHINA);
        sdf.setLenient(false);
        return sdf;
    }

    /**
     * 按已知格式解析服务器的时间字符串；纯数字按毫秒数处理。解析不了时返回 null。
     */
    public static Date parseDate(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        String value = time.trim();
        // Only digit strings of 11 or more characters are treated as epoch milliseconds; shorter
        // digit runs go through the patterns below.
        if (value.matches("\\d{11,}")) {
            return new Date(Long.parseLong(value));
        }
        for (String pattern : KNOWN_FORMATS) {
            try {
                // The first pattern that parses wins; a ParseException moves on to the next
                // pattern, and null is returned after the last one fails.
                return format(pattern).parse(value);
            } catch (ParseException ignored) {
                // 试下一个格式
            }
        }
        return null;
    }

    /**
     * 把服务器给的时间统一成 yyyy-MM-dd HH:mm:ss（去掉毫秒部分），用于显示和回传给服务器。
     * null 或空串返回 null；无法识别的格式原样返回。
     */
    public static String getTimeStr(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        Date date = parseDate(time);
        if (date == null) {
            return time;
        }
        // Formatting again drops any milliseconds and turns slash or T-separated input into the
        // standard dash-and-space form.
        return format(FORMAT_DATE_TIME).format(date);
    }

    /**
     * 毫秒数格式化成 yyyy-MM-dd HH:mm:ss。
     */
    public static String getTimeStr(long millis) {
        return format(FORMAT_DATE_TIME).format(new Date(millis));
    }

    /**
     * 当前时间，yyyy-MM-dd HH:mm:ss。
     */
    public static String getNowTime() {
        return getNowTime(FORMAT_DATE_TIME);
    }

    public static String getNowTime(String pattern) {
        // pattern goes straight to SimpleDateFormat, so an invalid pattern throws
        // IllegalArgumentException instead of returning a value.
        return format(pattern).format(new Date());
    }

    /**
     * 按 pattern 解析，失败返回 null。
     */
    public static Date getFormatDate(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        try {
            // Unlike parseDate, this tries only the given pattern and logs the failure.
            return format(pattern).parse(time.trim());
        } catch (ParseException e) {
            Logger.e(TAG, "can not parse " + time + " as " + pattern);
            return null;
        }
    }

    /**
     * 把时间字符串换成 pattern 格式；输入按已知格式识别。
     * null 返回空串；无法识别时原样返回。
     */
    public static String getDateFormat(String time, String pattern) {
        if (TextUtils.isEmpty(time)) {
            // Empty input gives an empty string here, while getTimeStr returns null for the same
            // input.
            return "";
        }
        Date date = parseDate(time);
        if (date == null) {
            return time;
        }
        // A value with seconds or milliseconds formatted with HH:mm keeps only hour and minute,
        // such as 19:30.
        return format(pattern).format(date);
    }

    public static String getDateFormatYearToMinute(String time) {
        return getDateFormat(time, FORMAT_YEAR_TO_MINUTE);
    }

    public static String getDateFormatYearToDay(String time) {
        return getDateFormat(time, FORMAT_YEAR_TO_DAY);
    }

    public static String getDateFormatHourToMinute(String time) {
        return getDateFormat(time, FORMAT_HOUR_TO_MINUTE);
    }

    /**
     * 毫秒数按 pattern 格式化。
     */
    public static String transferLongToDate(String pattern, long millis) {
        return format(pattern).format(new Date(millis));
    }

    /**
     * 按 pattern 解析成毫秒数；解析不了返回 0。
     * pattern 只有时分秒（没有年月日）时，结果是从 0 点起的时长，不受时区影响，
     * 例如 ("HH:mm:ss", "00:25:13") 得 1513000；这时不带小时的 "25:13" 按分:秒读。
     */
    public static long dateToLong(String pattern, String time) {
        if (TextUtils.isEmpty(time)) {
            return 0L;
        }
        // A pattern is time-only when it has no y, M or d; lowercase m (minutes) does not count as
        // a date letter.
        boolean timeOnly = !pattern.contains("y") && !pattern.contains("M") && !pattern.contains("d");
        SimpleDateFormat sdf = format(pattern);
        if (timeOnly) {
            // In UTC the parsed midnight of day zero is 0 ms, so the result is a plain duration;
            // in a local zone it would be shifted by the zone offset.
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            return sdf.parse(time.trim()).getTime();
        } catch (ParseException e) {
            // Only the exact HH:mm:ss pattern gets the mm:ss retry; other patterns go straight to
            // logging and 0.
            if (timeOnly && "HH:mm:ss".equals(pattern)) {
                SimpleDateFormat minuteSecond = format("mm:ss");
                minuteSecond.setTimeZone(TimeZone.getTimeZone("UTC"));
                try {
                    return minuteSecond.parse(time.trim()).getTime();
                } catch (ParseException ignored) {
                    // 落到下面
                }
            }
            Logger.e(TAG, "can not parse " + time + " as " + pattern);
            return 0L;
        }
    }

    /**
     * 时长（秒，int）格式化成 mm:ss，满一小时为 HH:mm:ss。
     * 录制计时和服务器给的视频时长是整数秒；毫秒数请用 long 参数的重载。
     */
    public static String formatTime(int seconds) {
        // seconds * SECOND is computed in long because SECOND is a long, so large second counts
        // don't overflow int.
        return formatTime(seconds * SECOND);
    }

    /**
     * 时长（毫秒，long）格式化成 mm:ss，满一小时为 HH:mm:ss。负数按 0。
     * 播放器位置、本地视频时长、直播计时都是毫秒。
     */
    public static String formatTime(long millis) {
        if (millis < 0) {
            millis = 0;
        }
        // Sub-second remainders are truncated. For example, 3725000 ms is 3725 s, which is 1 h, 2
        // min and 5 s, printed "01:02:05"; 125000 ms has no hours and prints "02:05".
        long totalSeconds = millis / SECOND;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            // Hours are not capped at 24, so 100 hours prints "100:00:00".
            return String.format(Locale.CHINA, "%02d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.CHINA, "%02d:%02d", minutes, seconds);
    }

    /**
     * 日期（yyyy-MM-dd）是星期几，例如 "周三"；解析不了返回空串。
     */
    public static String getDayOfWeek(String date) {
        Date d = parseDate(date);
        if (d == null) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * 开始到结束的时刻，例如 ("19:30:00", "21:00:00") 得 "19:30-21:00"。
     */
    public static String getBeginToEndTime(String beginTime, String endTime) {
        return hourMinute(beginTime) + "-" + hourMinute(endTime);
    }

    private static String hourMinute(String time) {
        if (time == null) {
            return "";
        }
        String t = time.trim();
        // Only the first five characters are kept, so "19:30:00" becomes "19:30"; shorter text
        // such as "9:30" stays as it is, and null becomes empty.
        return t.length() >= 5 ? t.substring(0, 5) : t;
    }

    /**
     * 时刻（HH:mm 或 HH:mm:ss）的小时数，例如 "08:00:00" 得 8，"24:00:00" 得 24；解析不了返回 0。
     */
    public static int getHourIndex(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        int colon = time.indexOf(':');
        // Only the text before the first colon is read, so "08:30" also gives 8 and minutes never
        // round the hour up.
        String hour = colon >= 0 ? time.substring(0, colon) : time;
        try {
            return Integer.parseInt(hour.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 同一天内两个时刻（HH:mm[:ss]）相差的小时数，例如 ("09:00:00", "21:30:00") 得 12.5。
     */
    public static float getDateBetween(String beginTime, String endTime) {
        long begin = clockMillis(beginTime);
        long end = clockMillis(endTime);
        if (begin < 0 || end < 0) {
            return 0f;
        }
        // Times don't wrap past midnight, so an end earlier than the begin gives a negative number
        // of hours.
        return (end - begin) / (float) HOUR;
    }

    /** HH:mm[:ss] 换成从 0 点起的毫秒数，格式不对返回 -1 */
    private static long clockMillis(String time) {
        if (TextUtils.isEmpty(time)) {
            return -1;
        }
        // Splitting on colons avoids date parsing, so hours of 24 or more are accepted. For
        // example, "21:30:00" gives 21 * HOUR + 30 * MINUTE = 77400000 ms.
        String[] parts = time.trim().split(":");
        try {
            long h = Long.parseLong(parts[0]);
            long m = parts.length > 1 ? Long.parseLong(parts[1]) : 0;
            String sec = parts.length > 2 ? parts[2] : "0";
            int dot = sec.indexOf('.');
            // A fractional part on the seconds, such as ".5", is cut off before parsing.
            long s = Long.parseLong(dot >= 0 ? sec.substring(0, dot) : sec);
            return h * HOUR + m * MINUTE + s * SECOND;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * 两个时间点相差的秒数（后者减前者）；任一解析不了返回 0。
     */
    public static long getDateBetweenSeconds(String startTime, String endTime) {
        Date start = parseDate(startTime);
        Date end = parseDate(endTime);
        if (start == null || end == null) {
            return 0L;
        }
        // Integer division truncates toward zero, so 1999 ms counts as 1 s, and an end before the
        // start gives a negative count.
        return (end.getTime() - start.getTime()) / SECOND;
    }

    /**
     * 开始日期时刻到结束日期时刻的小时数（时刻为 HH:mm），去掉多余的零，
     * 例如 2 小时得 "2"，两个半小时得 "2.5"。解析不了得 "0"。
     */
    public static String endCalendarToDuration(String beginDate, String beginTime, String endDate, String endTime) {
        // Date and time are joined and parsed as yyyy-MM-dd HH:mm. Because parse need not consume
        // the whole string, a time with seconds such as "19:30:00" also parses, and its seconds
        // are ignored.
        Date begin = getFormatDate(beginDate + " " + beginTime, FORMAT_YEAR_TO_MINUTE);
        Date end = getFormatDate(endDate + " " + endTime, FORMAT_YEAR_TO_MINUTE);
        if (begin == null || end == null) {
            return "0";
        }
        // The division uses scale 2 with HALF_UP, then trailing zeros are stripped: 9000000 ms
        // gives 2.50 and then 2.5, 7200000 gives 2, and 20 minutes gives 0.33.
        BigDecimal hours = BigDecimal.valueOf(end.getTime() - begin.getTime())
                .divide(BigDecimal.valueOf(HOUR), 2, RoundingMode.HALF_UP)
                .stripTrailingZeros();
        if (hours.signum() == 0) {
            return "0";
        }
        // toPlainString keeps whole tens readable: 10 hours strips to 1E+1 but prints "10".
        return hours.toPlainString();
    }

    /**
     * 开始日期时刻（HH:mm）加上 duration 小时（可带小数，如 "2.5"）得到的结束时间；
     * 开始时间解析不了返回 null，时长解析不了按 0。
     */
    public static Date durationToEndCalendar(String duration, String beginDate, String beginTime) {
        Date begin = getFormatDate(beginDate + " " + beginTime, FORMAT_YEAR_TO_MINUTE);
        if (begin == null) {
            return null;
        }
        float hours = 0f;
        try {
            // Any exception, including one from a null duration, leaves hours at 0, so the end
            // equals the begin.
            hours = Float.parseFloat(duration.trim());
        } catch (Exception e) {
            Logger.e(TAG, "bad duration " + duration);
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(begin);
        // Hours are turned into whole minutes, so 2.5 becomes 150; fractions below a minute are
        // rounded.
        calendar.add(Calendar.MINUTE, Math.round(hours * 60));
        return calendar.getTime();
    }

    /**
     * 距离 time（毫秒数）过去了多久：刚刚、N分钟前、N小时前、N天前；超过 30 天显示日期。
     */
    public static String getTimeElapse(long time) {
        long elapse = System.currentTimeMillis() - time;
        // A future time gives a negative elapse and lands here as 刚刚.
        if (elapse < MINUTE) {
            return "刚刚";
        } else if (elapse < HOUR) {
            // Each unit truncates, so 90 minutes elapsed reaches the next branch as 1小时前.
            return (elapse / MINUTE) + "分钟前";
        } else if (elapse < DAY) {
            return (elapse / HOUR) + "小时前";
        } else if (elapse < 30 * DAY) {
            return (elapse / DAY) + "天前";
        }
        // Anything older than 30 days shows the date as yyyy-MM-dd in local time.
        return format(FORMAT_YEAR_TO_DAY).format(new Date(time));
    }

    /**
     * 服务器时间比最后更新时间晚了一小时以上时返回 true
     * （直播结束超过一小时，聊天室关闭）；任一时间解析不了时返回 false。
     */
    public static boolean isBetweenOneHour(String lastUpdateTime, String serverTime) {
        Date last = parseDate(lastUpdateTime);
        Date now = parseDate(serverTime);
        if (last == null || now == null) {
            return false;
        }
        // The test is strictly more than one hour, so exactly 60 minutes still returns false.
        return now.getTime() - last.getTime() > HOUR;
    }
}
