/*
 * Wraps one Live payload on top of ResponseData, stored and returned by reference through setItem
 * and getItem.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Live;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseLive extends ResponseData implements Serializable{

	private Live item;

	public Live getItem() {
		return item;
	}

	public void setItem(Live item) {
		this.item = item;
	}
	
}
