/*
 * Wraps one Uptoken payload on top of ResponseData, read and written through getItem and setItem.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Uptoken;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseQiniuToken extends ResponseData implements Serializable {

	/**
	 * Only delegates to the ResponseData constructor.
	 */
	public ResponseQiniuToken() {
		super();
	}
	private Uptoken item;

	public Uptoken getItem() {
		return this.item;
	}

	public void setItem(Uptoken item) {
		this.item = item;
	}

}
