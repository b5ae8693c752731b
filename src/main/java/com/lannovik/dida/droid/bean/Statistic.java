/*
 * Holds one player's line of game numbers: name, picture, int user id, jersey number, starter
 * flag, points, fouls, turnovers, rebounds, assists, blocks, steals, and made and attempted counts
 * for two-pointers, three-pointers and free throws. The three shooting percentages are strings
 * stored beside those counts; no method computes or checks them, so a percentage and its
 * made/attempted pair can disagree if the incoming values do. Each accessor only stores or returns
 * its field. TechStatistics keeps lists of these per side.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class Statistic implements Serializable  {
	private String userName;
	/**
	 * Held as a String, so formatting such as a percent sign or decimal places is whatever the
	 * setter received; it is never recomputed from the counts.
	 */
	private String threePointPer;
	private String twoPointPer;
	private int freeThrowAttempts;
	private String freeThrowPer;
	/**
	 * An int, so a jersey written as 07 is held as 7 and its leading zero is lost.
	 */
	private int jerseyNo;
	private int assist;
	private int blockShot;
	private int threePointMade;
	private String pictureUrl;
	/**
	 * An int rather than a boolean; any integer is stored as given.
	 */
	private int starter;
	private int userId;
	/**
	 * Not derived from the made counts; it holds whatever value was set.
	 */
	private int points;
	private int foul;
	private int turnover;
	private int rebound;
	/**
	 * Attempt and made counts are separate ints with no check that made stays at or below
	 * attempts.
	 */
	private int threePointAttempts;
	private int twoPointAttempts;
	private int twoPointMade;
	private int freeThrowMade;

	private int steal;
	public String getFreeThrowPer() {
		return freeThrowPer;
	}
	public void setFreeThrowPer(String freeThrowPer) {
		this.freeThrowPer = freeThrowPer;
	}
	public String getThreePointPer() {
		return threePointPer;
	}
	public void setThreePointPer(String threePointPer) {
		this.threePointPer = threePointPer;
	}
	public String getTwoPointPer() {
		return twoPointPer;
	}
	public void setTwoPointPer(String twoPointPer) {
		this.twoPointPer = twoPointPer;
	}
	public int getFreeThrowAttempts() {
		return freeThrowAttempts;
	}
	public void setFreeThrowAttempts(int freeThrowAttempts) {
		this.freeThrowAttempts = freeThrowAttempts;
	}

	public int getSteal() {
		return steal;
	}
	public void setSteal(int steal) {
		this.steal = steal;
	}
	public int getJerseyNo() {
		return jerseyNo;
	}
	public void setJerseyNo(int jerseyNo) {
		this.jerseyNo = jerseyNo;
	}
	public int getAssist() {
		return assist;
	}
	public void setAssist(int assist) {
		this.assist = assist;
	}





	public int getBlockShot() {
		return blockShot;
	}
	public void setBlockShot(int blockShot) {
		this.blockShot = blockShot;
	}
	public int getThreePointMade() {
		return threePointMade;
	}
	public void setThreePointMade(int threePointMade) {
		this.threePointMade = threePointMade;
	}
	public String getPictureUrl() {
		return pictureUrl;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public int getStarter() {
		return starter;
	}
	public void setStarter(int starter) {
		this.starter = starter;
	}


	public int getTwoPointAttempts() {
		return twoPointAttempts;
	}
	public void setTwoPointAttempts(int twoPointAttempts) {
		this.twoPointAttempts = twoPointAttempts;
	}
	public int getTurnover() {
		return turnover;
	}
	public void setTurnover(int turnover) {
		this.turnover = turnover;
	}
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public int getRebound() {
		return rebound;
	}
	public void setRebound(int rebound) {
		this.rebound = rebound;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getThreePointAttempts() {
		return threePointAttempts;
	}
	public void setThreePointAttempts(int threePointAttempts) {
		this.threePointAttempts = threePointAttempts;
	}
	public int getPoints() {
		return points;
	}
	public void setPoints(int points) {
		this.points = points;
	}

	public int getTwoPointMade() {
		return twoPointMade;
	}
	public void setTwoPointMade(int twoPointMade) {
		this.twoPointMade = twoPointMade;
	}
	public int getFoul() {
		return foul;
	}
	public void setFoul(int foul) {
		this.foul = foul;
	}
	public int getFreeThrowMade() {
		return freeThrowMade;
	}
	public void setFreeThrowMade(int freeThrowMade) {
		this.freeThrowMade = freeThrowMade;
	}


}
