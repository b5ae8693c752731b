/*
 * Holds a list of AppRecommend entries on top of ResponseData; the list reference is stored and
 * returned as given, with no copying.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.AppRecommend;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

public class ResponsePartnerApp extends ResponseData implements Serializable {

	private List<AppRecommend> items;

	public List<AppRecommend> getItems() {
		return items;
	}

	public void setItems(List<AppRecommend> items) {
		this.items = items;
	}


}
