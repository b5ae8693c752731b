/*
 * List row for one event, holding its id, name, background picture and start and end dates.
 */
package com.lannovik.dida.droid.bean;

/**
 * 赛事 (列表项)
 */
public class Match {

    private String id;
    private String gameName;
    private String backgroundPicture;
    /**
     * Dates are raw strings; nothing here parses them or checks that start comes before end.
     */
    private String startDate;
    private String endDate;

    public String getId() {
        return id;
    }

    public String getGameName() {
        return gameName;
    }

    public String getBackgroundPicture() {
        return backgroundPicture;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
