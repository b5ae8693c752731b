/*
 * Both getters return the stored lists as they are, so either can be null. The customised list
 * uses the same ChannelItem type as the full list.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 频道定制: 全部频道与用户定制的频道
 */
public class ChannelList {

    private List<ChannelItem> channelList;
    private List<ChannelItem> customizedChannel;

    public List<ChannelItem> getChannelList() {
        return channelList;
    }

    public List<ChannelItem> getCustomizedChannel() {
        return customizedChannel;
    }
}
