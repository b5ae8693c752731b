/*
 * Plain data holder for one page of the user's Circle rows and the server total, extending
 * ResponseData; it has accessors only.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Circle;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of the user's circles.
 */
public class ResponseGetMyCircle extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Typed as ArrayList, so setItems accepts only that class; it is null until set and is shared
	 * by reference.
	 */
	private ArrayList<Circle> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public ArrayList<Circle> getItems() {
		return items;
	}

	public void setItems(ArrayList<Circle> items) {
		this.items = items;
	}
}
