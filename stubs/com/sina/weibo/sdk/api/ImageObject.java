package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

/**
 * Stand-in for the Weibo SDK shared image: the picture's bytes.
 */
public class ImageObject extends BaseMediaObject {

    public byte[] imageData;
    public String imagePath;

    public void setImageObject(Bitmap bitmap) {
        imageData = compress(bitmap, Bitmap.CompressFormat.JPEG);
    }
}
