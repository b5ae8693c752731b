/*
 * Serializable request body holding one long, the id of the notification being accepted; an unset
 * id reads as 0.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for accepting a friend request; carries the id of the notification that asked for it.
 */
public class RequestAddFriend implements Serializable {

	private static final long serialVersionUID = 1L;

	private long notificationId;

	public long getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}
}
