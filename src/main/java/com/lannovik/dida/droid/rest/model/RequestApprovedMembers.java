/*
 * Serializable request body holding one long, the id of the join request notification being
 * approved; an unset id reads as 0.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for approving a circle join request; carries the id of the request notification.
 */
public class RequestApprovedMembers implements Serializable {

	private static final long serialVersionUID = 1L;

	private long notificationId;

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}
}
