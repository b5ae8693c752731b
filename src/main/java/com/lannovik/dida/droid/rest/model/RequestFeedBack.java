/*
 * Carries the text of a feedback message and a contact string, both null until set and sent
 * exactly as given.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for sending user feedback.
 */
public class RequestFeedBack implements Serializable {

	private static final long serialVersionUID = 1L;

	private String feedback;

	private String contact;

	public String getFeedback() {
		return feedback;
	}

	public void setFeedback(String feedback) {
		this.feedback = feedback;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}
}
