/*
 * Plain Serializable data holder for one quarter's score report: the schedule, the quarter number
 * and each side's team id and score; setters store values without validation.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for reporting the score at the end of a quarter.
 */
public class ResquestQuarterScore implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * All six int fields default to 0, so any field left unset reads as 0.
	 */
	private int scheduleId;

	/**
	 * No range check: any int, including 0 or a negative, is kept as given.
	 */
	private int quarter;

	private int homeTeamId;

	private int homeTeamScore;

	private int awayTeamId;

	private int awayTeamScore;

	public int getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(int scheduleId) {
		this.scheduleId = scheduleId;
	}

	public int getQuarter() {
		return quarter;
	}

	public void setQuarter(int quarter) {
		this.quarter = quarter;
	}

	public int getHomeTeamId() {
		return homeTeamId;
	}

	public void setHomeTeamId(int homeTeamId) {
		this.homeTeamId = homeTeamId;
	}

	public int getHomeTeamScore() {
		return homeTeamScore;
	}

	public void setHomeTeamScore(int homeTeamScore) {
		this.homeTeamScore = homeTeamScore;
	}

	public int getAwayTeamId() {
		return awayTeamId;
	}

	public void setAwayTeamId(int awayTeamId) {
		this.awayTeamId = awayTeamId;
	}

	public int getAwayTeamScore() {
		return awayTeamScore;
	}

	public void setAwayTeamScore(int awayTeamScore) {
		this.awayTeamScore = awayTeamScore;
	}
}
