/*
 * Extends ResponseData with one CheckReleaseHistory item, held by reference and null until setItem
 * is called, with no serialVersionUID declared.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.CheckReleaseHistory;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseCheckReleaseHistory extends ResponseData implements Serializable {

     private CheckReleaseHistory item;

	public CheckReleaseHistory getItem() {
		return item;
	}
	public void setItem(CheckReleaseHistory item) {
		this.item = item;
	}
	
	
	

}
