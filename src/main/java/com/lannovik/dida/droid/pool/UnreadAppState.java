/*
 * Lazily created singleton beside one HandlerThread named light-work, started once at class load,
 * whose looper callers borrow to run short jobs off their own thread.
 */
package com.lannovik.dida.droid.pool;

import android.os.HandlerThread;

/**
 * 提供轻量级工作线程
 */
public class UnreadAppState {
    private volatile static UnreadAppState INSTANCE;
    // 轻量级工作handlerThread
    private volatile static HandlerThread mLightThread = new HandlerThread("light-work");

    static {
        // Started in the static block so getLooper() on this thread hands back a ready looper
        // rather than null.
        mLightThread.start();
    }

    public static UnreadAppState getInstance() {
        if (INSTANCE == null) {
            synchronized (UnreadAppState.class) {
                if (INSTANCE == null) {
                    INSTANCE = new UnreadAppState();
                }
            }
        }
        return INSTANCE;
    }

    public synchronized static HandlerThread getLightWorkHandlerThread() {
        return mLightThread;
    }
}
