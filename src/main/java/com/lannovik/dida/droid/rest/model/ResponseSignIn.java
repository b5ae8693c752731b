/*
 * Wraps one SignPoint payload on top of ResponseData, like ResponsePointMessage, with getItem
 * returning what setItem stored.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.SignPoint;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseSignIn extends ResponseData implements Serializable {

	private SignPoint item ;

	public SignPoint getItem() {
		return item;
	}

	public void setItem(SignPoint item) {
		this.item = item;
	}
	
}
