/*
 * Adds one page of Clothes rows and a server count to ResponseData. Example: with 45 in
 * totalItems, after pages of 20 and 20 a caller holds 40 rows, still fewer, so it asks again.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Clothes;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the mall's hot clothes.
 */
public class ResponseClothes extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * May hold fewer rows than totalItems.
	 */
	private List<Clothes> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<Clothes> getItems() {
		return items;
	}

	public void setItems(List<Clothes> items) {
		this.items = items;
	}
}
