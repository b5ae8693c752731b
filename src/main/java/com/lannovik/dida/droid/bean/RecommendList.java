/*
 * A named group of recommended videos, with an int id and a list of Recommend items; it is
 * read-only.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 推荐视频分组
 */
public class RecommendList {

    private int id;
    private String name;
    private List<Recommend> items;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<Recommend> getItems() {
        return items;
    }
}
