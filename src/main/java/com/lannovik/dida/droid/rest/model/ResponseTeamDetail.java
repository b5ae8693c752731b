/*
 * Wraps one TeamDetail payload on top of ResponseData; getItem returns null until setItem runs.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.TeamDetail;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseTeamDetail extends ResponseData implements Serializable{
	
	private TeamDetail item;

	public TeamDetail getItem() {
		return item;
	}

	public void setItem(TeamDetail item) {
		this.item = item;
	}
	
}
