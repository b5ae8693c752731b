/*
 * Holds a list of ThPoints entries on top of ResponseData; the list is stored and returned by
 * reference, so a null or empty list passes through.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.ThPoints;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

public class ResponseQuartStats extends ResponseData implements Serializable{
	
	private List<ThPoints> items;

	public List<ThPoints> getItems() {
		return items;
	}

	public void setItems(List<ThPoints> items) {
		this.items = items;
	}
	
}
