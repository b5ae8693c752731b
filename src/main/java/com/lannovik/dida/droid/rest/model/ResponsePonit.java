/*
 * Plain data holder for PointRule rows and a total, extending ResponseData; it has accessors only.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.PointRule;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * Point tasks and whether each is finished.
 */
public class ResponsePonit extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0; nothing here ties it to the number of items.
	 */
	private int totalItems;

	/**
	 * Null until set; shared by reference.
	 */
	private List<PointRule> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<PointRule> getItems() {
		return items;
	}

	public void setItems(List<PointRule> items) {
		this.items = items;
	}
}
