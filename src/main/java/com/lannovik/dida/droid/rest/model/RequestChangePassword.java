/*
 * Request body with three hashed strings: the old password, the new one and its confirmation.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for changing the login password; every value is the SHA-1 hex of the typed text.
 */
public class RequestChangePassword implements Serializable {

	private static final long serialVersionUID = 1L;

	private String oldPass;

	private String newPass;

	/**
	 * The confirmation travels separately from newPass; this class never compares the two.
	 */
	private String newPassConfirm;

	public String getOldPass() {
		return oldPass;
	}

	public void setOldPass(String oldPass) {
		this.oldPass = oldPass;
	}

	public String getNewPass() {
		return newPass;
	}

	public void setNewPass(String newPass) {
		this.newPass = newPass;
	}

	public String getNewPassConfirm() {
		return newPassConfirm;
	}

	public void setNewPassConfirm(String newPassConfirm) {
		this.newPassConfirm = newPassConfirm;
	}
}
