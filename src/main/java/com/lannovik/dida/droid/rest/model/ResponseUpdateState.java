/*
 * Wraps one Liveurl payload on top of ResponseData, stored and returned by reference.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Liveurl;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseUpdateState extends ResponseData implements Serializable {

	private Liveurl item;

	public Liveurl getItem() {
		return item;
	}

	public void setItem(Liveurl item) {
		this.item = item;
	}

}
