/*
 * Holds the ids of the players to remove as one list of Long values; the list is stored and
 * returned without copying.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body for removing players from a game.
 */
public class RequestKickPlayer implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Long> userIds;

	public List<Long> getUserIds() {
		return userIds;
	}

	public void setUserIds(List<Long> userIds) {
		this.userIds = userIds;
	}
}
