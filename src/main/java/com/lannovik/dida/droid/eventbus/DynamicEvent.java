/*
 * Serializable carrier pairing one of the integer DYNAMIC_ACTION_* codes, 0 through 7, with the
 * Dynamic it concerns; both fields are filled by plain setters after construction.
 */
package com.lannovik.dida.droid.eventbus;

import com.lannovik.dida.droid.bean.Dynamic;

import java.io.Serializable;

public class DynamicEvent implements Serializable{
    /**
     * 添加评论后更新动态评论列表
     */
    public static final int DYNAMIC_ACTION_ADD_COMMENT = 0;

    /**
     * 删除评论后更新动态评论列表
     */
    public static final int DYNAMIC_ACTION_DELETE_COMMENT = 1;

    /**
     * 创建一条动态
     */
    public static final int DYNAMIC_ACTION_CREATE_DYNAMIC = 2;

    /**
     * 删除一条动态
     */
    public static final int DYNAMIC_ACTION_DELETE_DYNAMIC = 3;

    /**
     * 给动态点赞
     */
    public static final int DYNAMIC_ACTION_PRAISE = 4;

    /**
     * 取消点赞
     */
    public static final int DYNAMIC_ACTION_UNPRAISE = 5;

    /**
     * 创建动态成功
     */
    public static final int DYNAMIC_ACTION_CREATE_DYNAMIC_SUCCESS = 6;

    /**
     * 创建动态失败
     */
    public static final int DYNAMIC_ACTION_CREATE_DYNAMIC_FAIL = 7;


    /**
     * Defaults to 0, which equals DYNAMIC_ACTION_ADD_COMMENT if never set; the setter accepts any
     * int without checking it against the codes above.
     */
    private int dynamicAction;

    /**
     * Stays null until setDynamic is called.
     */
    private Dynamic dynamic;
    public int getDynamicAction() {
        return dynamicAction;
    }

    public void setDynamicAction(int dynamicAction) {
        this.dynamicAction = dynamicAction;
    }

    public Dynamic getDynamic() {
        return dynamic;
    }

    public void setDynamic(Dynamic dynamic) {
        this.dynamic = dynamic;
    }
}
