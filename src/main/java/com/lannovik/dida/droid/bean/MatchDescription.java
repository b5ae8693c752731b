/*
 * List row for one event announcement, holding its id, title, text type and creation time.
 */
package com.lannovik.dida.droid.bean;

/**
 * 赛事公告 (列表项)
 */
public class MatchDescription {

    private String id;
    private String newsTitle;
    /**
     * textType is a free string rather than an enum, so unknown kinds pass through unchanged.
     */
    private String textType;
    private String sysCreateDate;

    public String getId() {
        return id;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getTextType() {
        return textType;
    }

    public String getSysCreateDate() {
        return sysCreateDate;
    }
}
