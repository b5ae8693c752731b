/*
 * Mutable event holding a headline id, an action code and a count. The ACTION constants name the
 * valid codes, but nothing here restricts action to them or keeps count non-negative.
 */
package com.lannovik.dida.droid.eventbus;

/**
 * 头条详情页里点赞、踩、关注、取消关注或评论后发出，列表页据此更新同一条头条。
 * id 是头条 id；count 是点赞或踩之后的新数目（其他动作不用）。
 */
public class UpOrDown {

    /** 点赞 */
    public static final int ACTION_UP = 1;
    /** 踩 */
    public static final int ACTION_DOWN = 2;
    /** 关注 */
    public static final int ACTION_FOLLOW = 3;
    /** 取消关注 */
    public static final int ACTION_UNFLOW = 4;
    /** 评论 */
    public static final int ACTION_COMMENT = 5;

    private long id;
    private int action;
    /**
     * Stays 0 when never set, as for actions that carry no count.
     */
    private int count;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
