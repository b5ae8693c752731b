/*
 * Plain data holder for per-day gym reservation entries and a total, extending ResponseData; it
 * has accessors only.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.GymReservePerDay;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * Reservation state of a gym's fields, one entry per day.
 */
public class ResponseGetGymReserveInfo extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 until set; nothing here ties it to the size of items.
	 */
	private int totalItems;

	/**
	 * Null until set; shared by reference.
	 */
	private List<GymReservePerDay> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<GymReservePerDay> getItems() {
		return items;
	}

	public void setItems(List<GymReservePerDay> items) {
		this.items = items;
	}
}
