/*
 * Request body holding one int type, which can be set but is never read here.
 */
package com.lannovik.dida.droid.bean;

/**
 * 头条点赞/踩请求
 */
public class HeadlineLike {

    private int type; // 1 赞, 0 取消

    public void setType(int type) {
        this.type = type;
    }
}
