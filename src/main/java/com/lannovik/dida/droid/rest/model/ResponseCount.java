/*
 * Extends ResponseData with one Count item, which stays null until setItem stores a reference to
 * it.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Count;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseCount extends ResponseData implements Serializable {

	private Count item;

	public Count getItem() {
		return item;
	}

	public void setItem(Count item) {
		this.item = item;
	}

	
}
