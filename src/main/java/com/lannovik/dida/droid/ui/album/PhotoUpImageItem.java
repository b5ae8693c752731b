/*
 * Holds one gallery picture's id, paths and ticked state as plain mutable fields with getters and
 * setters; nothing is checked or derived.
 */
package com.lannovik.dida.droid.ui.album;

import java.io.Serializable;

/**
 * One picture of the phone's gallery as the album picker lists it: the media-store id, the full
 * image path, the thumbnail path (null when the gallery has no thumbnail) and whether the user has
 * ticked it. The picked items are passed back in an Intent, hence Serializable.
 */
public class PhotoUpImageItem implements Serializable {

    /**
     * Kept fixed so serialized items stay readable after compatible field changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Zero until set; nothing checks that the id matches the paths.
     */
    private long imageId;
    private String imagePath;
    private String thumbnailsPath;
    /**
     * Starts false, so a new item is unticked until setSelected(true).
     */
    private boolean selected;

    public long getImageId() {
        return imageId;
    }

    public void setImageId(long imageId) {
        this.imageId = imageId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getThumbnailsPath() {
        return thumbnailsPath;
    }

    public void setThumbnailsPath(String thumbnailsPath) {
        this.thumbnailsPath = thumbnailsPath;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
