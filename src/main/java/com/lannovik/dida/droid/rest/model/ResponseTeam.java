/*
 * Plain data holder for the user's Team rows and a total, extending ResponseData; it has accessors
 * only.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Team;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Teams of the user.
 */
public class ResponseTeam extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int totalItems;

	/**
	 * An ArrayList that stays null until set and is handed back as the same instance.
	 */
	private ArrayList<Team> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public ArrayList<Team> getItems() {
		return items;
	}

	public void setItems(ArrayList<Team> items) {
		this.items = items;
	}
}
