/*
 * Request body with a role flag, a state and the member's team role array. The array is stored and
 * returned by reference, so changes to it after setting show in the body.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for appointing or relieving a club admin.
 */
public class RequestAppointRelieveAdmin implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 1 appoints the member as admin, 0 relieves.
	 */
	private int role;

	private int state;

	/**
	 * The member's current team role values, sent unchanged; null when not set.
	 */
	private int[] teamRoles;

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int[] getTeamRoles() {
		return teamRoles;
	}

	public void setTeamRoles(int[] teamRoles) {
		this.teamRoles = teamRoles;
	}
}
