/*
 * Extends ResponseData with one Contact item and a fixed serialVersionUID; the item stays null
 * until setItem stores a reference.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Contact;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseGetContact extends ResponseData implements Serializable {

    private static final long serialVersionUID = 7432347727486695627L;

    private Contact           item;

    public Contact getItem() {
        return item;
    }

    public void setItem(Contact item) {
        this.item = item;
    }

}
