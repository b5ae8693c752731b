/*
 * Plain data holder for one page of a user's Timeline rows with the server total, extending
 * ResponseData; it has accessors only.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Timeline;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a user's timeline.
 */
public class ResponseGetTimelines extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Null until setItems runs; any List implementation is accepted and returned as the same
	 * reference.
	 */
	private List<Timeline> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<Timeline> getItems() {
		return items;
	}

	public void setItems(List<Timeline> items) {
		this.items = items;
	}
}
