/*
 * Adds a count and a list of District rows to ResponseData, with no paging meaning stated for the
 * count.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.District;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * Districts of a city.
 */
public class ResponseDistrict extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int totalItems;

	/**
	 * Null until set; returned without copying.
	 */
	private List<District> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<District> getItems() {
		return items;
	}

	public void setItems(List<District> items) {
		this.items = items;
	}
}
