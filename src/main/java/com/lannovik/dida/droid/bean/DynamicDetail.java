/*
 * Extends Dynamic with a replaceable list of Comment objects and keeps every Dynamic field and
 * accessor.
 */
package com.lannovik.dida.droid.bean;

import java.util.ArrayList;

/**
 * 动态详情：动态本身及其评论
 */
public class DynamicDetail extends Dynamic {

    private ArrayList<Comment> comments;

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }
}
