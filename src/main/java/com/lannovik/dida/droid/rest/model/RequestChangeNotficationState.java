/*
 * Pairs one int state with a list of notification ids, filled all at once by setNotificationId or
 * one id at a time by addNotificationId.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RequestChangeNotficationState implements Serializable {

	private static final long serialVersionUID = -2691524944996886172L;

	private int state;

	private List<Long> notificationId;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public List<Long> getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(List<Long> notificationId) {
		this.notificationId = notificationId;
	}

	public void addNotificationId(long id) {

		// Creates the list on the first add; after setNotificationId has run, new ids go into the
		// caller's own list object.
		if (notificationId == null) {
			notificationId = new ArrayList<Long>();
		}
		notificationId.add(id);
	}

}
