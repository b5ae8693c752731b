/*
 * Adds one page of NotificationDetail rows, the server total and an unread count to ResponseData.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.NotificationDetail;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.List;

/**
 * One page of notifications from one actor.
 */
public class ResponseGetActorNotifications extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Full count on the server, not the size of this page;
	 * callers keep paging while they hold fewer rows.
	 */
	private int totalItems;

	/**
	 * One page only; its size can be below totalItems.
	 */
	private List<NotificationDetail> items;

	/**
	 * Unread count, shown as a badge.
	 */
	private int eventTotalCnt;

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public List<NotificationDetail> getItems() {
		return items;
	}

	public void setItems(List<NotificationDetail> items) {
		this.items = items;
	}

	public int getEventTotalCnt() {
		return eventTotalCnt;
	}

	public void setEventTotalCnt(int eventTotalCnt) {
		this.eventTotalCnt = eventTotalCnt;
	}
}
