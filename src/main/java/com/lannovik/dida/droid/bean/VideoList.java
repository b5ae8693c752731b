/*
 * One date group of local videos for a list: the date, a count, an upload state and the videos
 * themselves. number is a separate field, not derived from infos, so setting one does not update
 * the other.
 */
package com.lannovik.dida.droid.bean;

import java.util.List;

/**
 * 本地视频按日期的分组
 */
public class VideoList {

    private String date;
    private int number;
    private int state; // 0 未上传, 1 已上传
    private List<VideoInfo> infos;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public List<VideoInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<VideoInfo> infos) {
        this.infos = infos;
    }
}
