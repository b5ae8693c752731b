/*
 * Extends ResponseData with a single Calendar item from this app's bean package, stored and
 * returned by reference.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Calendar;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseCalendar extends ResponseData implements Serializable {

	private Calendar item;

	public Calendar getItem() {
		return item;
	}

	public void setItem(Calendar item) {
		this.item = item;
	}

	

}
