/*
 * One points task: id, name, points awarded, task type and whether it is finished.
 */
package com.lannovik.dida.droid.bean;

/**
 * 积分任务
 */
public class PointRule {

    private long id;
    private String name;
    private int point;
    private int taskType;
    /**
     * Read through isFinished(); there is no setter, so this changes only when the object is
     * filled again.
     */
    private boolean isFinished;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPoint() {
        return point;
    }

    public int getTaskType() {
        return taskType;
    }

    public boolean isFinished() {
        return isFinished;
    }
}
