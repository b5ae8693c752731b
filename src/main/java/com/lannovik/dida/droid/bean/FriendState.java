/*
 * Holds an address book entry for reading only: a user id, the name from the book, the display
 * name, phone, picture and a state code.
 */
package com.lannovik.dida.droid.bean;

/**
 * 通讯录联系人的注册与好友状态
 */
public class FriendState {

    /**
     * The user id is an int here, while the other beans hold user ids as long.
     */
    private int userId;
    private String name; // 通讯录中的名字
    private String displayName;
    private String phone;
    private String pictureUrl;
    private int state;

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhone() {
        return phone;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public int getState() {
        return state;
    }
}
