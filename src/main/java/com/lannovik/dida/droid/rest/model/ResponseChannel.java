/*
 * Extends ResponseData with a count and a list of Channel groups, read through getters. No comment
 * here says whether the count covers every group or only this list.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Channel;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * Channel groups; each group holds its channel items.
 */
public class ResponseChannel extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int totalItems;

	/**
	 * Null until set; returned without copying.
	 */
	private List<Channel> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<Channel> getItems() {
		return items;
	}

	public void setItems(List<Channel> items) {
		this.items = items;
	}
}
