/*
 * Holds a list of MallItem entries on top of ResponseData.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.MallItem;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

public class ResponseMallLink extends ResponseData implements Serializable{

	private List<MallItem> items;

	/**
	 * Returns the whole items list rather than a single entry; setItem likewise replaces the whole
	 * list.
	 */
	public List<MallItem> getItem() {
		return items;
	}

	public void setItem(List<MallItem>  items) {
		this.items = items;
	}
	
}
