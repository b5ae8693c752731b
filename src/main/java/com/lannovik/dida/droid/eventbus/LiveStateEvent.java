/*
 * Single constant, end, marking that a single match has finished.
 */
package com.lannovik.dida.droid.eventbus;

public enum LiveStateEvent {
    /**
     * 单场比赛结束
     */
    end
}
