/*
 * Names one group of a standings table and holds its MatchGroupScore rows as a list that is
 * returned as stored.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 积分榜中的一个小组
 */
public class GroupRank {

    private String name;
    private List<MatchGroupScore> items;

    public String getName() {
        return name;
    }

    public List<MatchGroupScore> getItems() {
        return items;
    }
}
