/*
 * Extends ResponseData with a list of MemberLocation items, an int totalItems and a server time
 * string; the count is stored separately, so it need not match items.size().
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.MemberLocation;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

public class ResponseGetMemberLocation extends ResponseData implements Serializable    {


	private static final long serialVersionUID = 9199678009865174280L;
	
	private List<MemberLocation> items;
	
	private int totalItems;

	/**
	 * Kept as a raw string; nothing here parses or checks its format.
	 */
	private String serverTime;
	
	

	public List<MemberLocation> getItems() {
		return items;
	}



	public void setItems(List<MemberLocation> items) {
		this.items = items;
	}



	public int getTotalItems() {
		return totalItems;
	}



	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}



	public String getServerTime() {
		return serverTime;
	}



	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

	
}
