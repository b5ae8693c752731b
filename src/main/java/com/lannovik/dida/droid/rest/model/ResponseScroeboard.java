/*
 * Plain data holder for ScoreBoard rows and a total, extending ResponseData; it has accessors
 * only.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.ScoreBoard;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * Score boards of a match.
 */
public class ResponseScroeboard extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0 and is not derived from items.
	 */
	private int totalItems;

	/**
	 * Null until set; shared by reference.
	 */
	private List<ScoreBoard> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<ScoreBoard> getItems() {
		return items;
	}

	public void setItems(List<ScoreBoard> items) {
		this.items = items;
	}
}
