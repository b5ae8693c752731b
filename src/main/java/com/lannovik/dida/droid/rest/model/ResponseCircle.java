/*
 * Extends ResponseData with one Circle item, which setItem stores by reference and getItem returns
 * unchanged.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Circle;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseCircle  extends ResponseData implements Serializable {

    private static final long serialVersionUID = -6587437756682335224L;
    
    private Circle item;
    
	public Circle getItem() {
		return item;
	}
	public void setItem(Circle item) {
		this.item = item;
	}
	
	
}
