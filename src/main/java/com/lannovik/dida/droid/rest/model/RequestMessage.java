/*
 * Holds the text of one chat message; nothing here limits or trims it.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for posting a chat message to a live broadcast.
 */
public class RequestMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
