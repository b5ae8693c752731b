/*
 * Extends ResponseData with a single DynamicDetail item, stored and returned by reference, which
 * stays null until setItem is called.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.DynamicDetail;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class RequestGetDynamicDetail extends ResponseData implements Serializable {

	private static final long serialVersionUID = 706468363986834741L;

	private DynamicDetail item;

	public DynamicDetail getItem() {
		return item;
	}

	public void setItem(DynamicDetail item) {
		this.item = item;
	}
}
