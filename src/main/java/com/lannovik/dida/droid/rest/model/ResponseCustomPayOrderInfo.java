/*
 * Extends ResponseData with one pay Order item, stored and returned by reference, without
 * declaring Serializable itself.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.rest.ResponseData;
import com.lannovik.dida.droid.thirdplatform.pay.Order;

public class ResponseCustomPayOrderInfo extends ResponseData {

	private Order item;

	public Order getItem() {
		return item;
	}

	public void setItem(Order item) {
		this.item = item;
	}
	

}
