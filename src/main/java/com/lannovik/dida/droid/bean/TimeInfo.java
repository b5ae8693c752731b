/*
 * Mutable pair of minute and second counts for a countdown. Nothing here carries seconds over into
 * minutes or limits either value.
 */
package com.lannovik.dida.droid.bean;

/**
 * 倒计时的分钟与秒
 */
public class TimeInfo {

    private long minute;
    private long seconds;

    public long getMinute() {
        return minute;
    }

    public void setMinute(long minute) {
        this.minute = minute;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }
}
