/*
 * Holds two image strings, a picture and a background, which callers can only read through the
 * getters because nothing here sets them.
 */
package com.lannovik.dida.droid.bean;

/**
 * 默认头像与背景图
 */
public class CircleImage {

    private String pictureUrl;
    private String backgroundPicture;

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getBackgroundPicture() {
        return backgroundPicture;
    }
}
