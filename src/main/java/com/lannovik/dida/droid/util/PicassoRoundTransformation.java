/*
 * Picasso transformation that crops images to a circle, adding a border only when the width is
 * positive.
 */
package com.lannovik.dida.droid.util;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * 对图片加载和切圆形处理
 */
public class PicassoRoundTransformation implements Transformation {

    private int targetSize;
    private int borderColor;
    private int borderWidth;

    /**
     * Every parameter stays zero, so transform does a plain circle crop.
     */
    public PicassoRoundTransformation() {

    }

    public PicassoRoundTransformation(int size,int color,int width) {
        this.targetSize = size;
        this.borderColor = color;
        this.borderWidth = width;
    }


    @Override
    public String key() {
        // Picasso caches results by this key, so it includes every parameter and each
        // configuration gets its own cache entry.
        return "rounded(size=" + targetSize + ",color=" + borderColor + ",width=" + borderWidth + ")";
    }

    @Override
    public Bitmap transform(Bitmap source) {

        Bitmap output;
        if (borderWidth <= 0) {
             output = DidaImageUtils.getCircleCroppedBitmap(source);
        } else {
            output = DidaImageUtils.getCircleCroppedBitmapWithBorder(source, targetSize, borderColor, borderWidth);
        }
        // Picasso expects the source to be recycled when a new bitmap is returned, and kept when
        // it is returned as is.
        if (source != output) {
            source.recycle();
        }
        return output;
    }


}
