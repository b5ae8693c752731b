/*
 * Wraps one MatchDescriptionDetail payload on top of ResponseData, stored and returned by
 * reference through setItem and getItem.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.MatchDescriptionDetail;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseMatchDescriptionDetail extends ResponseData implements Serializable{


	
	/**
	 * Fixed so serialized copies of this reply still deserialize after the class is edited.
	 */
	private static final long serialVersionUID = -6587437756682335224L;
	private MatchDescriptionDetail item;

	public MatchDescriptionDetail getItem() {
		return item;
	}

	public void setItem(MatchDescriptionDetail item) {
		this.item = item;
	}
	
}
