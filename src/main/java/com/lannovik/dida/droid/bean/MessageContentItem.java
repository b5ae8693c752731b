/*
 * One message argument: a category code, the id of the item it refers to and that item's display
 * name.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 消息参数项 (时间, 群组, 订单, 队伍, 用户, 活动, 场馆, 俱乐部)
 */
public class MessageContentItem implements Serializable {

    private static final long serialVersionUID = -6738171607698311904L;

    /**
     * category picks which of the listed kinds itemId belongs to; the numeric codes are not
     * defined here.
     */
    private int category;
    private long itemId;
    private String itemName;

    public int getCategory() {
        return category;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemName() {
        return itemName;
    }
}
