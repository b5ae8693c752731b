/*
 * Holds the settings of a new live broadcast: a title, the two sides as id and name pairs, the
 * statistics switch and a picture address. Each value is set and read on its own; the class keeps
 * no link between an id and its name.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for creating a live broadcast.
 */
public class RequestCreateLive implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;

	/**
	 * A long that defaults to 0 when never set.
	 */
	private long homeTeamId;

	/**
	 * Stored separately from homeTeamId; nothing here keeps the two in step.
	 */
	private String homeTeamName;

	/**
	 * 0 when the away team was typed in rather than picked.
	 */
	private long awayTeamId;

	/**
	 * Set independently of awayTeamId, so when that id is 0 this name is the only field
	 * identifying the away side.
	 */
	private String awayTeamName;

	/**
	 * 1 when technical statistics are on, 0 otherwise.
	 */
	private int techStatsType;

	/**
	 * Group picture of the home team.
	 */
	private String clubUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getHomeTeamId() {
		return homeTeamId;
	}

	public void setHomeTeamId(long homeTeamId) {
		this.homeTeamId = homeTeamId;
	}

	public String getHomeTeamName() {
		return homeTeamName;
	}

	public void setHomeTeamName(String homeTeamName) {
		this.homeTeamName = homeTeamName;
	}

	public long getAwayTeamId() {
		return awayTeamId;
	}

	public void setAwayTeamId(long awayTeamId) {
		this.awayTeamId = awayTeamId;
	}

	public String getAwayTeamName() {
		return awayTeamName;
	}

	public void setAwayTeamName(String awayTeamName) {
		this.awayTeamName = awayTeamName;
	}

	public int getTechStatsType() {
		return techStatsType;
	}

	public void setTechStatsType(int techStatsType) {
		this.techStatsType = techStatsType;
	}

	public String getClubUrl() {
		return clubUrl;
	}

	public void setClubUrl(String clubUrl) {
		this.clubUrl = clubUrl;
	}
}
