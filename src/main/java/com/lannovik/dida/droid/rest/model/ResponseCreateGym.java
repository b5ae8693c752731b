/*
 * Extends ResponseData with one Gym item and a fixed serialVersionUID, storing and returning the
 * item by reference.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseCreateGym extends ResponseData implements Serializable{

    private static final long serialVersionUID = 7594372100541421250L;

    private Gym item;

    public Gym getItem() {
        return item;
    }

    public void setItem(Gym item) {
        this.item = item;
    }
}
