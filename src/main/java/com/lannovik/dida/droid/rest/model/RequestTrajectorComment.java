/*
 * Holds the text of one comment on a track; nothing limits or trims it.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for commenting on a club track.
 */
public class RequestTrajectorComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
