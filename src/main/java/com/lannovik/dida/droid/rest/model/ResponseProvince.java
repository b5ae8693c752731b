/*
 * Holds a list of ProvinceClub entries on top of ResponseData.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.ProvinceClub;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

public class ResponseProvince extends ResponseData implements Serializable {

	/**
	 * Package-private, so classes in this package can read it without calling getItems.
	 */
	List<ProvinceClub> items;

	public List<ProvinceClub> getItems() {
		return items;
	}

	public void setItems(List<ProvinceClub> items) {
		this.items = items;
	}
	
}
