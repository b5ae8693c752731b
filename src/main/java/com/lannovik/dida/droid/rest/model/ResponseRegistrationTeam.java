/*
 * Plain data holder for RegistrationTeam rows and a total, extending ResponseData; it has
 * accessors only.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.RegistrationTeam;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * The user's teams registered for a match.
 */
public class ResponseRegistrationTeam extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to 0; it is set independently of items and never checked against its size.
	 */
	private int totalItems;

	/**
	 * Null until set.
	 */
	private List<RegistrationTeam> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<RegistrationTeam> getItems() {
		return items;
	}

	public void setItems(List<RegistrationTeam> items) {
		this.items = items;
	}
}
