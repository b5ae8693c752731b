/*
 * Extends ResponseData with a phone string and a long team id; phone stays null and teamId stays 0
 * until their setters run.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class RequestParticipant extends ResponseData implements Serializable {

	private static final long serialVersionUID = 7816699521746370681L;
	private String phone;
	private long teamId;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getTeamId() {
		return teamId;
	}

	public void setTeamId(long teamId) {
		this.teamId = teamId;
	}
}
