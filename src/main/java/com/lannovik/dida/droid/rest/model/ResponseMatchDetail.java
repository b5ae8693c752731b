/*
 * Wraps one MatchDetail payload on top of ResponseData, held by reference.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.MatchDetail;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseMatchDetail extends ResponseData implements Serializable {

	/**
	 * Pinned so serialized replies remain compatible when the class changes.
	 */
	private static final long serialVersionUID = 8410367548358146053L;
	private MatchDetail item;

	public MatchDetail getItem() {
		return item;
	}

	public void setItem(MatchDetail item) {
		this.item = item;
	}

}
