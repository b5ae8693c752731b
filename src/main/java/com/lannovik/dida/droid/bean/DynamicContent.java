/*
 * Serializable post content: a message plus three string lists. The getters return, and the
 * setters store, the list objects themselves, so mutating a returned list changes this object.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class DynamicContent implements Serializable{

    /**
     * Fixed serialization id; changing it makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = 8168453792510809827L;

    private  ArrayList<String> itemPictureExt;

    private         String           message;

    private ArrayList<String> thumbnailSet;

    private ArrayList<String> photoSet;



    public ArrayList<String> getItemPictureExt() {
        return itemPictureExt;
    }

    public void setItemPictureExt(ArrayList<String> itemPictureExt) {
        this.itemPictureExt = itemPictureExt;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<String> getPhotoSet() {
        return photoSet;
    }

    public void setPhotoSet(ArrayList<String> photoSet) {
        this.photoSet = photoSet;
    }

    public ArrayList<String> getThumbnailSet() {
        return thumbnailSet;
    }

    public void setThumbnailSet(ArrayList<String> thumbnailSet) {
        this.thumbnailSet = thumbnailSet;
    }
}
