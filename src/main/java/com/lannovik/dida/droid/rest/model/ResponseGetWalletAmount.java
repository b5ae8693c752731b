/*
 * Wraps one WalletAmount payload in a ResponseData reply; getItem returns whatever reference
 * setItem last stored, or null before any set.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.WalletAmount;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseGetWalletAmount extends ResponseData implements Serializable {
	private static final long serialVersionUID = -9061272780669278988L;
	private WalletAmount item;

	public WalletAmount getItem() {
		return item;
	}

	public void setItem( WalletAmount item ) {
		this.item = item;
	}

}
