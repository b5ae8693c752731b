/*
 * Adds the banner list to the common ResponseData answer; items is null until set, so callers must
 * handle a null list as well as an empty one.
 */
package com.lannovik.dida.droid.ui.banner;

import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Answer of the ads list (GameApiService.getBannerList): the banners of one banner type.
 */
public class ResponseBanner extends ResponseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Banner> items;

    public ArrayList<Banner> getItems() {
        return items;
    }

    public void setItems(ArrayList<Banner> items) {
        this.items = items;
    }
}
