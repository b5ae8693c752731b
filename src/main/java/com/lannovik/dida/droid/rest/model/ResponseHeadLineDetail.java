/*
 * Wraps one HeadLine detail payload on top of ResponseData, held by reference and returned by
 * getItem as last set through setItem.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.HeadLine;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseHeadLineDetail extends ResponseData implements Serializable {

	private static final long serialVersionUID = 9103727321882152297L;
	private HeadLine item;
 
	public HeadLine getItem() {
		return item;
	}

	public void setItem(HeadLine item) {
		this.item = item;
	}
	
}
