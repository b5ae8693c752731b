/*
 * Extends ResponseData with one CircleImage item and a fixed serialVersionUID, storing and
 * returning the item by reference; it is null until set.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.CircleImage;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseGetCircleImage extends ResponseData implements Serializable {

    private static final long serialVersionUID = 1304818151871419213L;

    private CircleImage       item;

    public CircleImage getItem() {
        return item;
    }

    public void setItem(CircleImage item) {
        this.item = item;
    }

}
