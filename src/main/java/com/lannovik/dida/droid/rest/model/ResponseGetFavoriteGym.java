/*
 * Extends ResponseData with a list of Gym items; setItems keeps the given list object, and
 * getItems returns that same list.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Gym;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

public class ResponseGetFavoriteGym extends ResponseData implements Serializable  {
	
	private static final long serialVersionUID = -7059060112768638407L;

	private List<Gym> items;

	public List<Gym> getItems() {
		return items;
	}

	public void setItems(List<Gym> items) {
		this.items = items;
	}
	

}
