/*
 * Holds a full announcement, with its title and body; both fields are read-only.
 */
package com.lannovik.dida.droid.bean;

/**
 * 赛事公告详情
 */
public class MatchDescriptionDetail {

    private String newsTitle;
    private String newsText; // HTML

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNewsText() {
        return newsText;
    }
}
