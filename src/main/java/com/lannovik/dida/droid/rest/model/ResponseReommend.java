/*
 * Plain data holder for one page of RecommendList groups and the server total, extending
 * ResponseData; it has only accessors.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.RecommendList;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of recommendation groups.
 */
public class ResponseReommend extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Null until setItems runs; the list is stored and returned by reference, never copied.
	 */
	private List<RecommendList> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<RecommendList> getItems() {
		return items;
	}

	public void setItems(List<RecommendList> items) {
		this.items = items;
	}
}
