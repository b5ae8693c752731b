/*
 * A recommended video, made of an id and its Content.
 */
package com.lannovik.dida.droid.bean;

/**
 * 推荐视频
 */
public class Recommend {

    private long id;
    private Content content;

    public long getId() {
        return id;
    }

    public Content getContent() {
        return content;
    }
}
