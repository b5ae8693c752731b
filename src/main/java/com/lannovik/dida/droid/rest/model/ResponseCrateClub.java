/*
 * Extends ResponseData with one CreateClub item, which setItem keeps by reference and getItem
 * hands back unchanged.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.CreateClub;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseCrateClub extends ResponseData implements Serializable{

	private CreateClub item;

	public CreateClub getItem() {
		return item;
	}

	public void setItem(CreateClub item) {
		this.item = item;
	}

	
}
