/*
 * Holds a list of Club entries and a total count on top of ResponseData.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Club;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

public class ResponseMyClub extends ResponseData implements Serializable {

	private static final long serialVersionUID = 4564194403197232328L;
	
	private int totalItems;
	
	private List<Club> items;
	
	/**
	 * Returns the total count, not the list; setItems sets that count.
	 */
	public int getItems() {
		return totalItems;
	}
	public void setItems(int totalItems) {
		this.totalItems = totalItems;
	}
	
	/**
	 * Accessors for the club list itself.
	 */
	public List<Club> getClibList() {
		return items;
	}
	public void setClibList(List<Club> items) {
		this.items = items;
	}
}
