/*
 * Holds one shared instance through a nested holder class. The JVM initialises that class on the
 * first getInstance call, so the instance is built lazily and only once.
 */
package com.lannovik.dida.droid.util.thread;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPool {


    private ThreadPool() {
    }

    private static class Single {
        private static final ThreadPool instance = new ThreadPool();
    }

    public static ThreadPool getInstance(){
        return Single.instance;
    }

    /**
     * Core size 1, maximum equal to the processor count, extra idle threads kept for 60 seconds,
     * and waiting tasks ordered by their compareTo.
     */
    public void getThreadPool() {
        new ThreadPoolExecutor(1, Runtime.getRuntime().availableProcessors(), 60,
                TimeUnit.SECONDS,new PriorityBlockingQueue<Runnable>());
    }


}
