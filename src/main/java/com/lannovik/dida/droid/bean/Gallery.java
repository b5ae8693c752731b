/*
 * Wraps a single image string, which can only be read through its getter.
 */
package com.lannovik.dida.droid.bean;

/**
 * 图集中的一张图片
 */
public class Gallery {

    private String image;

    public String getImage() {
        return image;
    }
}
