/*
 * Carries a first pay password and its repeat. This class does not compare the two; a caller
 * checks that they match.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for setting the first pay password; both values are SHA-1 hex.
 */
public class RequestSetPayPassword implements Serializable {

	private static final long serialVersionUID = 1L;

	private String password;

	private String passConfirm;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassConfirm() {
		return passConfirm;
	}

	public void setPassConfirm(String passConfirm) {
		this.passConfirm = passConfirm;
	}
}
