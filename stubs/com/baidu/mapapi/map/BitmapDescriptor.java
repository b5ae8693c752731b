package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

/**
 * Stand-in for the Baidu Map SDK marker image: keeps the resource id or bitmap it was made from.
 * A resource is decoded only when {@link #getBitmap()} is asked for it.
 */
public final class BitmapDescriptor {

    private final int resourceId;
    private Bitmap bitmap;
    private boolean recycled;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource id, or 0 when made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    public synchronized Bitmap getBitmap() {
        if (bitmap == null && resourceId != 0 && !recycled) {
            Context context = SDKInitializer.getContext();
            if (context != null) {
                bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            }
        }
        return bitmap;
    }

    public synchronized boolean isRecycled() {
        return recycled;
    }

    public synchronized void recycle() {
        recycled = true;
        if (bitmap != null && resourceId != 0) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
