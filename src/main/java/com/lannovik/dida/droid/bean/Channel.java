/*
 * Holds only a list of channel items; getItems returns the stored list itself, which can be null.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 头条频道分组, items 为该组下的频道
 */
public class Channel {

    private List<ChannelItem> items;

    public List<ChannelItem> getItems() {
        return items;
    }

    public void setItems(List<ChannelItem> items) {
        this.items = items;
    }
}
