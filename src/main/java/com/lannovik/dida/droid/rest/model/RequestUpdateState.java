/*
 * Holds an int state, an int type and a team id for one update. None of them is checked here, and
 * all three default to 0 when unset.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for changing a live broadcast's state or recording a vote for one side.
 */
public class RequestUpdateState implements Serializable {

	private static final long serialVersionUID = 1L;

	private int state;

	/**
	 * An int kind with no meaning given here.
	 */
	private int type;

	/**
	 * Team the vote is for; 0 when not set.
	 */
	private long clubId;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getClubId() {
		return clubId;
	}

	public void setClubId(long clubId) {
		this.clubId = clubId;
	}
}
