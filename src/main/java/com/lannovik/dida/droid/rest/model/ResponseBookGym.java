/*
 * Extends ResponseData with one GymOrder item and a fixed serialVersionUID; setItem stores the
 * reference as given, and getItem returns it.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseBookGym extends ResponseData implements Serializable {

    private static final long serialVersionUID = -791800527372474028L;

    private GymOrder          item;

    public GymOrder getItem() {
        return item;
    }

    public void setItem(GymOrder item) {
        this.item = item;
    }
}
