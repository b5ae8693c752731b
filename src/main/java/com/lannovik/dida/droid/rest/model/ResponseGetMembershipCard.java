/*
 * Holds a membership-card reply on top of ResponseData: a card list with its total count, plus a
 * single card. All three are plain properties with no checks.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.MembershipCard;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

public class ResponseGetMembershipCard extends ResponseData implements Serializable{
	
	private int totalItems;
	
	private List<MembershipCard> items;
	
	public int getTotalItems() {
		return this.totalItems;
	}

	public void setTotalItems( int totalItems ) {
		this.totalItems = totalItems;
	}

	public List<MembershipCard> getItems() {
		return items;
	}

	public void setItems(List<MembershipCard> items) {
		this.items = items;
	}

	/**
	 * Unlike the other fields, this one is public, so callers can assign it without going through
	 * setItem.
	 */
	public MembershipCard item;
	
	public MembershipCard getItem() {
		return item;
	}

	public void setItem(MembershipCard item) {
		this.item = item;
	}
	
}
