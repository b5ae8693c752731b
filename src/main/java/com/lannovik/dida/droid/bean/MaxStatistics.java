/*
 * Holds one head-to-head row: a techItem label with, for each of the home and away sides, a user
 * name, picture, int id and int point value. The accessors store and return values unchanged, and
 * nothing compares homePoint with awayPoint, so deciding which side leads is left to the code that
 * reads the object. TeahStatisticsItem keeps a list of these rows.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class MaxStatistics implements Serializable {
	private String techItem;
	private String homeUserName;
	private String awayUserName;
	private int homePoint;
	private String homeUserPic;
	private int awayPoint;
	private String awayUserPic;
	/**
	 * Ids are int here, so an id above Integer.MAX_VALUE, which would fit the long ids used in
	 * HeadLineLive, cannot be held.
	 */
	private int homeUserId;
	private int awayUserId;


	public String getAwayUserName() {
		return awayUserName;
	}

	public void setAwayUserName(String awayUserName) {
		this.awayUserName = awayUserName;
	}

	public String getHomeUserName() {
		return homeUserName;
	}

	public void setHomeUserName(String homeUserName) {
		this.homeUserName = homeUserName;
	}


	public int getAwayUserId() {
		return awayUserId;
	}

	public void setAwayUserId(int awayUserId) {
		this.awayUserId = awayUserId;
	}

	public int getHomePoint() {
		return homePoint;
	}

	public void setHomePoint(int homePoint) {
		this.homePoint = homePoint;
	}

	public String getHomeUserPic() {
		return homeUserPic;
	}

	public void setHomeUserPic(String homeUserPic) {
		this.homeUserPic = homeUserPic;
	}

	public int getAwayPoint() {
		return awayPoint;
	}

	public void setAwayPoint(int awayPoint) {
		this.awayPoint = awayPoint;
	}

	public int getHomeUserId() {
		return homeUserId;
	}

	public void setHomeUserId(int homeUserId) {
		this.homeUserId = homeUserId;
	}

	public String getAwayUserPic() {
		return awayUserPic;
	}

	public void setAwayUserPic(String awayUserPic) {
		this.awayUserPic = awayUserPic;
	}

	public String getTechItem() {
		return techItem;
	}

	public void setTechItem(String techItem) {
		this.techItem = techItem;
	}
}
