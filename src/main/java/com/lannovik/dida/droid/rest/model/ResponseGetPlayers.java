/*
 * Plain data holder for one page of a game's Player rows, the server total and the current user's
 * joined team id, extending ResponseData; it has accessors only.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Player;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a game's players.
 */
public class ResponseGetPlayers extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * Null until set; passed by reference, not copied.
	 */
	private List<Player> items;

	/**
	 * Team the current user joined in this game.
	 */
	private long joinedTeamId;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<Player> getItems() {
		return items;
	}

	public void setItems(List<Player> items) {
		this.items = items;
	}

	public long getJoinedTeamId() {
		return joinedTeamId;
	}

	/**
	 * Defaults to 0 while unset; the setter stores any long without checks.
	 */
	public void setJoinedTeamId(long joinedTeamId) {
		this.joinedTeamId = joinedTeamId;
	}
}
