/*
 * Extends ResponseData with one Club item and a fixed serialVersionUID; setItem keeps the
 * reference, and getItem returns it.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseGetClubDetail extends ResponseData implements Serializable {

    private static final long serialVersionUID = -4183484382013450599L;

    private Club              item;

    public Club getItem() {
        return item;
    }

    public void setItem(Club item) {
        this.item = item;
    }

}
