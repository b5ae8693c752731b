/*
 * Read-only custom fields of a push message: the target id and club id, the view code that picks
 * the screen to open, a category, an action type and a name.
 */
package com.lannovik.dida.droid.bean;

/**
 * 友盟推送的自定义参数
 *
 * view: 1 消息详情, 2 活动详情, 5/7 俱乐部, 6 头条详情
 */
public class UmNotification {

    private long id;
    private long clubId;
    private int view;
    private int category;
    private String actionType;
    private String name;

    public long getId() {
        return id;
    }

    public long getClubId() {
        return clubId;
    }

    public int getView() {
        return view;
    }

    public int getCategory() {
        return category;
    }

    public String getActionType() {
        return actionType;
    }

    public String getName() {
        return name;
    }
}
