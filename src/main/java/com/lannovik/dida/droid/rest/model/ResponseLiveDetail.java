/*
 * Wraps one LiveDetail payload on top of ResponseData; getItem yields null until setItem has
 * stored a value.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.LiveDetail;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseLiveDetail extends ResponseData implements Serializable{

	private LiveDetail item;

	public LiveDetail getItem() {
		return item;
	}

	public void setItem(LiveDetail item) {
		this.item = item;
	}
	
}
