/*
 * Plain data holder for one page of HeadLineLive rows, the server total and the feed window time,
 * extending ResponseData; it has accessors and no logic.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.HeadLineLive;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of live headlines.
 */
public class ResponseHeadlineLive extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Null until setItems runs; stored and returned by reference.
	 */
	private List<HeadLineLive> items;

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

	public List<HeadLineLive> getItems() {
		return items;
	}

	public void setItems(List<HeadLineLive> items) {
		this.items = items;
	}

	/**
	 * Returns null until the setter runs; the value is kept exactly as set.
	 */
	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
}
