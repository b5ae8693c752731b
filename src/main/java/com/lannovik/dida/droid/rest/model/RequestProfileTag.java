/*
 * Carries a sport type, a level and a list of sport-type tag ints as plain properties.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;
import java.util.List;

public class RequestProfileTag implements Serializable {

	private static final long serialVersionUID = 2536165882647157993L;

	private int sportType;

	
	/**
	 * A boxed Integer, unlike the int sportType, so it stays null when never set, whereas
	 * sportType defaults to 0.
	 */
	private Integer level;
	
	private List<Integer> sportTypeTags;


	
	public List<Integer> getSportTypeTags() {
		return sportTypeTags;
	}

	public void setSportTypeTags(List<Integer> sportTypeTags) {
		this.sportTypeTags = sportTypeTags;
	}

	public int getSportType() {
		return sportType;
	}

	public void setSportType(int sportType) {
		this.sportType = sportType;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

}
