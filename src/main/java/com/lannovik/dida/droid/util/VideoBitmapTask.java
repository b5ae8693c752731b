/*
 * Builds a video thumbnail at the given width and height on a background thread, caches non-null
 * results under path, and shows the result on the ImageView on the main thread. The string passed
 * to execute is the thumbnail source, while path serves only as the cache key.
 */
package com.lannovik.dida.droid.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * 后台生成视频缩略图，缓存后显示到ImageView
 */
public class VideoBitmapTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bacgroud;
    int w;
    int h;
    String path;

    public VideoBitmapTask(ImageView bacgroud, int w, int h, String path) {
        this.bacgroud = bacgroud;
        this.w = w;
        this.h = h;
        this.path = path;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap bitmap = DisplayUtil.getVideoThumbnail(params[0], w, h, 1);
        if (bitmap != null) {
            LruCeche.getInstance().addBitmapToLrucaches(path, bitmap);
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // A null thumbnail is also set, which leaves the view with no bitmap.
        bacgroud.setImageBitmap(bitmap);
    }
}
