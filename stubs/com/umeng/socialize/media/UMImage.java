package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the Umeng social share image: a URL/path or a drawable resource.
 */
public class UMImage {

    private final String url;
    private final int resourceId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.resourceId = 0;
    }

    public UMImage(Context context, int resourceId) {
        this.url = null;
        this.resourceId = resourceId;
    }

    /** The URL or path, or null for a resource image. */
    public String getUrl() {
        return url;
    }

    public int getResourceId() {
        return resourceId;
    }
}
