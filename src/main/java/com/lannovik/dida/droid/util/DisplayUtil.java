/*
 * Converts dp and sp values to pixels using the current display metrics, and makes scaled, cropped
 * video thumbnails through ThumbnailUtils.
 */
package com.lannovik.dida.droid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

/**
 * 尺寸换算与视频缩略图。
 */
public class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dip2px(Context context, float dip) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 10.3 dp at
        // density 2.0 is 20.6 + 0.5, which gives 21.
        return (int) (dip * density + 0.5f);
    }

    @SuppressWarnings("deprecation")
    public static int sp2px(Context context, float sp) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scaledDensity + 0.5f);
    }

    /**
     * 取视频的一帧作缩略图，再缩放裁剪到 width x height。
     * kind 为 MediaStore.Images.Thumbnails.MINI_KIND（1）或 MICRO_KIND（3）。取不到时返回 null。
     */
    @SuppressWarnings("deprecation")
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        if (videoPath == null) {
            return null;
        }
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        if (bitmap == null) {
            return null;
        }
        // The recycle option frees the full frame once the cropped copy exists, so the returned
        // bitmap is the only one left to manage.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }
}
