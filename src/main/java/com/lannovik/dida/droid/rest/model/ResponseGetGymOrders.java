/*
 * Plain data holder for one page of GymOrder rows with the server-side total, extending
 * ResponseData; it has only getters and setters.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.GymOrder;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of gym orders.
 */
public class ResponseGetGymOrders extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Null until setItems runs; the same list reference is stored and returned, never copied.
	 */
	private List<GymOrder> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<GymOrder> getItems() {
		return items;
	}

	public void setItems(List<GymOrder> items) {
		this.items = items;
	}
}
