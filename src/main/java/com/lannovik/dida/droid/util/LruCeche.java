/*
 * A process-wide bitmap cache held by a lazily created singleton. The nested holder class builds
 * the instance on the first getInstance call, and JVM class initialization runs that only once.
 */
package com.lannovik.dida.droid.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 视频缩略图的内存缓存，按路径保存，占用不超过可用内存的八分之一
 */
public class LruCeche {

    private final LruCache<String, Bitmap> mCache;

    private LruCeche() {
        // The budget is counted in bytes, matching sizeOf: a 256 MB heap limit allows 32 MB of
        // bitmap pixels before the least recently used entries are evicted.
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    private static final class Singleton {
        private static final LruCeche INSTANCE = new LruCeche();
    }

    public static LruCeche getInstance() {
        return Singleton.INSTANCE;
    }

    public void addBitmapToLrucaches(String key, Bitmap bitmap) {
        // A key already present keeps its first bitmap; a later one for the same key is dropped,
        // and null keys or bitmaps are ignored.
        if (key != null && bitmap != null && mCache.get(key) == null) {
            mCache.put(key, bitmap);
        }
    }
}
