/*
 * Wraps one TeahStatisticsItem payload on top of ResponseData, stored and returned by reference
 * through setItem and getItem.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.TeahStatisticsItem;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseTechStatistics extends ResponseData implements Serializable{
	private TeahStatisticsItem item ;

	public TeahStatisticsItem getItem() {
		return item;
	}

	public void setItem(TeahStatisticsItem item) {
		this.item = item;
	}
	
}
