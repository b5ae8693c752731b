/*
 * Holds both scores of a broadcast as ints; each defaults to 0 when unset, so an unset side reads
 * as 0.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for updating the score of a live broadcast.
 */
public class RequestUpdate implements Serializable {

	private static final long serialVersionUID = 1L;

	private int homeScore;

	private int awayScore;

	public int getHomeScore() {
		return homeScore;
	}

	public void setHomeScore(int homeScore) {
		this.homeScore = homeScore;
	}

	public int getAwayScore() {
		return awayScore;
	}

	public void setAwayScore(int awayScore) {
		this.awayScore = awayScore;
	}
}
