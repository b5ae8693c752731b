/*
 * Plain data holder for VideoHead rows and a total, extending ResponseData; it has accessors only.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.VideoHead;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * The user's uploaded videos.
 */
public class ResponseMyVideo extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 0 until set; nothing here checks it against items.
	 */
	private int totalItems;

	/**
	 * Null until set; shared by reference.
	 */
	private List<VideoHead> items;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<VideoHead> getItems() {
		return items;
	}

	public void setItems(List<VideoHead> items) {
		this.items = items;
	}
}
