/*
 * A task whose run calls the subclass's deal. Its priority is fixed at construction, and compareTo
 * orders higher numbers first, so a PriorityBlockingQueue hands out higher-priority tasks first.
 */
package com.lannovik.dida.droid.util.thread;

/**
 * 带有优先级的Runnable,用以加入PriorityBlockingQueue, 以实现高优先级的任务优先被执行
 *
 */
public abstract class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
    public static final  int PRIORITY_HIGH = 1;
    public static final  int PRIORITY_DEFAULT = 0;
    public static final  int PRIORITY_LOW = -1;
    private  int priority;// 数字越大优先级越高

    public PriorityRunnable(int priority) {
        this.priority = priority;
    }

    @Override
    public void run() {
        deal();
    }

    public abstract void deal();

    /**
     * Reversed order: HIGH (1) against DEFAULT (0) returns -1, so HIGH sorts ahead. Equal
     * priorities return 0, and the queue then gives no set order among them.
     */
    @Override
    public int compareTo(PriorityRunnable another) {
        // 优先级大的为小
        return getPriority() > another.getPriority() ? -1 : getPriority() < another.getPriority() ? 1 : 0;
    }

    public int getPriority() {
        return priority;
    }
}
