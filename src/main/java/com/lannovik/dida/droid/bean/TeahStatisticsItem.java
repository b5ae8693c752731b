/*
 * Bundles one game's comparison data: a TechStatistics object for each side and a top1 list of
 * MaxStatistics rows, all null until set through their accessors.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;
import java.util.List;

public class TeahStatisticsItem implements Serializable {

	private TechStatistics awayTeam;

	private TechStatistics homeTeam;
	private List<MaxStatistics> top1;

	public List<MaxStatistics> getTop1() {
		return top1;
	}

	/**
	 * Stores the list reference itself, so later changes to that list show through getTop1.
	 */
	public void setTop1(List<MaxStatistics> top1) {
		this.top1 = top1;
	}

	public TechStatistics getAwayteam() {
		return awayTeam;
	}
	public void setAwayteam(TechStatistics awayTeam) {
		this.awayTeam = awayTeam;
	}
	public TechStatistics getHomeTeam() {
		return homeTeam;
	}
	public void setHomeTeam(TechStatistics homeTeam) {
		this.homeTeam = homeTeam;
	}

}
