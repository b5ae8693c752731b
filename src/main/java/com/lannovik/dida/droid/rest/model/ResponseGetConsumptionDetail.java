/*
 * Adds one page of ConsumptionDetail rows and the server total to ResponseData. Example:
 * totalItems 33 with pages of 15 needs three requests, ending at 15, 30 and 33 rows held.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.ConsumptionDetail;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of wallet consumption records.
 */
public class ResponseGetConsumptionDetail extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Null until set; returned without copying.
	 */
	private List<ConsumptionDetail> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<ConsumptionDetail> getItems() {
		return items;
	}

	public void setItems(List<ConsumptionDetail> items) {
		this.items = items;
	}
}
