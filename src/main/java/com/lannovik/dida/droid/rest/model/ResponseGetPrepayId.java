/*
 * Wraps one PrepayParameters object in a ResponseData reply; setItem stores it and getItem returns
 * it unchanged.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.PrepayParameters;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

/**
 * 支付订单信息
 *
 */
public class ResponseGetPrepayId extends ResponseData implements Serializable {

	/**
	 * Fixed so serialized forms stay compatible when the class is edited.
	 */
	private static final long serialVersionUID = -3632270903312806109L;
	private PrepayParameters item;

	public PrepayParameters getItem() {
		return item;
	}

	public void setItem(PrepayParameters item) {
		this.item = item;
	}

}
