/*
 * Wraps one SignPoint payload on top of ResponseData, the same payload type that ResponseSignIn
 * carries.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.SignPoint;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponsePointMessage extends ResponseData implements Serializable {

	private SignPoint item;

	public SignPoint getItem() {
		return item;
	}

	public void setItem(SignPoint item) {
		this.item = item;
	}

}
