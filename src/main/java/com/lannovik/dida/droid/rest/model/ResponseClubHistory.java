/*
 * Extends ResponseData with one ClubHistory item, which setItem stores by reference and getItem
 * returns unchanged; it is null until set.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.ClubHistory;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseClubHistory  extends ResponseData implements Serializable {

    private static final long serialVersionUID = -6587437756682335224L;
    
    private ClubHistory item;
    
	public ClubHistory getItem() {
		return item;
	}
	public void setItem(ClubHistory item) {
		this.item = item;
	}

	
	
	
}
