/*
 * Adds a count and a list of BindAccount rows to ResponseData, with no paging meaning stated for
 * the count.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.BindAccount;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * Withdraw accounts bound to the wallet.
 */
public class ResponseGetBindAccountList extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int totalItems;

	/**
	 * Null until set; returned without copying.
	 */
	private List<BindAccount> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<BindAccount> getItems() {
		return items;
	}

	public void setItems(List<BindAccount> items) {
		this.items = items;
	}
}
