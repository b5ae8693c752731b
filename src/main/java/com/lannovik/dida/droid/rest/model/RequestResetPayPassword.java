/*
 * Carries a new pay password, its repeat and the SMS verify code. Nothing here checks that
 * password and passConfirm match; that has to happen before sending.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for resetting a forgotten pay password; both passwords are SHA-1 hex.
 */
public class RequestResetPayPassword implements Serializable {

	private static final long serialVersionUID = 1L;

	private String password;

	private String passConfirm;

	private String verifyCode;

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

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
