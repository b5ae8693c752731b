/*
 * Extends ResponseData with a list of ClubMatch items; the setter keeps the given list object, and
 * the getter returns that same list.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.ClubMatch;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

public class ResponseClubMatch extends ResponseData implements Serializable {

	private List<ClubMatch> items;

	public List<ClubMatch> getItems() {
		return items;
	}

	public void setItems(List<ClubMatch> items) {
		this.items = items;
	}

	
}
