/*
 * Adds one page of ClubTimeLine rows and a total to ResponseData. Example: totalItems 30 and a
 * first page of 20 leave 20 < 30, so one more page is needed.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.ClubTimeLine;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a club's timeline.
 */
public class ResponseClubTimeLine extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Null until set; returned without copying.
	 */
	private List<ClubTimeLine> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<ClubTimeLine> getItems() {
		return items;
	}

	public void setItems(List<ClubTimeLine> items) {
		this.items = items;
	}
}
