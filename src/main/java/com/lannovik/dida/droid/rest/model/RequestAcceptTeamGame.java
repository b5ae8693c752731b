/*
 * Request body with two strings, the guest team name and a contact phone, each null until its
 * setter is called.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for accepting a challenge game as the guest team: the guest team name and a contact phone.
 */
public class RequestAcceptTeamGame implements Serializable {

	private static final long serialVersionUID = 1L;

	private String teamName;

	/**
	 * Kept as a string, so the phone number is stored exactly as given, without formatting or
	 * checks.
	 */
	private String cellPhone;

	public String getTeamName() {
		return teamName;
	}

	public void setTeamName(String teamName) {
		this.teamName = teamName;
	}

	public String getCellPhone() {
		return cellPhone;
	}

	public void setCellPhone(String cellPhone) {
		this.cellPhone = cellPhone;
	}
}
