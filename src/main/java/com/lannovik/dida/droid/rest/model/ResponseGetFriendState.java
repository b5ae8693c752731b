/*
 * Extends ResponseData with an ArrayList of FriendState items plus two int counts, totalItems and
 * regCnt, which are set and read on their own with no link to the list size.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.FriendState;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;

public class ResponseGetFriendState extends ResponseData implements Serializable {

	/**
	 * Package-private rather than private, yet it still serves as the serialization version id,
	 * because only static, final and long are required.
	 */
	static final long serialVersionUID = -2051859059925338096L;

	private ArrayList<FriendState> items;
	
	private int totalItems;
	
	private int regCnt;

	public ArrayList<FriendState> getItems() {
		return items;
	}

	public void setItems(ArrayList<FriendState> items) {
		this.items = items;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public int getRegCnt() {
		return regCnt;
	}

	public void setRegCnt(int regCnt) {
		this.regCnt = regCnt;
	}

}
