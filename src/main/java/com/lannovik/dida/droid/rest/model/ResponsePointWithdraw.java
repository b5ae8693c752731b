/*
 * Wraps one PointWithdraw payload on top of ResponseData; PointWithdraw is not imported, so it
 * resolves from this package.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponsePointWithdraw extends ResponseData implements Serializable {

	private PointWithdraw item;

	public PointWithdraw getItem() {
		return item;
	}

	public void setItem(PointWithdraw item) {
		this.item = item;
	}

}
