/*
 * Read-only holder for one splash ad, with getters only: a name, a picture url, a link and an
 * action code.
 */
package com.lannovik.dida.droid.bean;

/**
 * 开屏广告
 *
 * action: 广告行为, 1 打开 H5 页面 (link)
 */
public class AD {

    private String name;
    private String pictureUrl;
    private String link;
    /**
     * An int, so it reads 0 when never set.
     */
    private int action;

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getLink() {
        return link;
    }

    public int getAction() {
        return action;
    }
}
