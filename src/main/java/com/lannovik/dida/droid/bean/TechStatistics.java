/*
 * Describes one team for a game's statistics: its name, int id, picture and two lists of Statistic
 * rows, one labelled home and one away. The lists are stored as given and stay null until set.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;
import java.util.List;

public class TechStatistics implements Serializable {
	private String pictureUrl;
	/**
	 * Each instance carries both a home and an away list; this class never fills or checks either,
	 * and either may be null.
	 */
	private List<Statistic> awayTeamTechStats;
	private String teamName;
	private int teamId;
	private List<Statistic> homeTeamTechStats;

	public List<Statistic> getHomeTeamTechStats() {
		return homeTeamTechStats;
	}

	public void setHomeTeamTechStats(List<Statistic> homeTeamTechStats) {
		this.homeTeamTechStats = homeTeamTechStats;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}
	public List<Statistic> getAwayTeamTechStats() {
		return awayTeamTechStats;
	}
	public void setAwayTeamTechStats(List<Statistic> awayTeamTechStats) {
		this.awayTeamTechStats = awayTeamTechStats;
	}
}
