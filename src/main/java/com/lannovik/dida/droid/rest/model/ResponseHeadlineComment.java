/*
 * Plain data holder for one page of HeadlineComment rows and the server total, extending
 * ResponseData; it has accessors only.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.HeadlineComment;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of comments on a headline.
 */
public class ResponseHeadlineComment extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Null until set; the getter and setter share one list reference, so edits through either side
	 * are visible to both.
	 */
	private List<HeadlineComment> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<HeadlineComment> getItems() {
		return items;
	}

	public void setItems(List<HeadlineComment> items) {
		this.items = items;
	}
}
