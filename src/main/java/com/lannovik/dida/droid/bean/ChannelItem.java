/*
 * A channel that can nest channels of the same type in items, so a whole group is a tree to walk
 * recursively. Only getters are provided.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 头条/视频频道
 */
public class ChannelItem {

    private int id;
    private String name;
    private int channelType; // 1 和 2 的频道带子频道 (items)
    private int removable; // 0 不可移除
    private List<ChannelItem> items; // 子频道

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getRemovable() {
        return removable;
    }

    public List<ChannelItem> getItems() {
        return items;
    }
}
