/*
 * Mutable event holding one long; the sender creates it and then sets the value.
 */
package com.lannovik.dida.droid.eventbus;

/**
 * 约球开赛前半小时内，比赛详情页发出此事件，timeDuration 是距开赛还有的毫秒数。
 */
public class LocationEvent {

    private long timeDuration;

    public long getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(long timeDuration) {
        this.timeDuration = timeDuration;
    }
}
