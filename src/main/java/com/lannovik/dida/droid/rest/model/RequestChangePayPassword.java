/*
 * Request body with three hashed strings: the old pay password, the new one and its confirmation.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for changing the wallet pay password; every value is the SHA-1 hex of the typed text.
 */
public class RequestChangePayPassword implements Serializable {

	private static final long serialVersionUID = 1L;

	private String oldPass;

	private String password;

	/**
	 * The confirmation travels separately from password; this class never compares the two.
	 */
	private String passConfirm;

	public String getOldPass() {
		return oldPass;
	}

	public void setOldPass(String oldPass) {
		this.oldPass = oldPass;
	}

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
