/*
 * Plain data holder for one page of MatchTeam rows with the server total, extending ResponseData;
 * it holds no logic.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.MatchTeam;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the teams in a match.
 */
public class ResponseMatchTeam extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Null until setItems runs; passed through by reference without a copy.
	 */
	private List<MatchTeam> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<MatchTeam> getItems() {
		return items;
	}

	public void setItems(List<MatchTeam> items) {
		this.items = items;
	}
}
