/*
 * Extends ResponseData with one Dynamic item, unlike RequestGetDynamicDetail, which holds a
 * DynamicDetail; the item is stored and returned by reference.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Dynamic;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseGetDynamicDetail extends ResponseData implements Serializable {

	private static final long serialVersionUID = -2296916397730334757L;

	private Dynamic item;

	public Dynamic getItem() {
		return item;
	}

	public void setItem(Dynamic item) {
		this.item = item;
	}
}
