/*
 * Extends ResponseData with one AD item, held by reference and null until setItem is called.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.AD;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseAD extends ResponseData implements Serializable {

	private AD item;

	public AD getItem() {
		return item;
	}

	public void setItem(AD item) {
		this.item = item;
	}

}
