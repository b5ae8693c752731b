/*
 * Plain data holder for one dynamics feed response: a page of Dynamic rows, the server total, the
 * new-since-last-visit count and the feed window time, added to what ResponseData carries; it has
 * only field accessors and no logic.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Dynamic;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of dynamics.
 */
public class ResponseGetDynamic extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Stays null until setItems runs; getItems returns this same ArrayList, not a copy, so edits
	 * by a caller show up here.
	 */
	private ArrayList<Dynamic> items;

	/**
	 * Number of new dynamics since the last visit.
	 */
	private int count;

	/**
	 * Server time of this feed window; the caller sends it back as beginTime for the next pages.
	 */
	private String beginTime;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public ArrayList<Dynamic> getItems() {
		return items;
	}

	public void setItems(ArrayList<Dynamic> items) {
		this.items = items;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
}
