/*
 * Shared by the register and password reset requests: a phone number, the password and the SMS
 * code. Hashing happens before setPassword; this class only stores the strings.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for registering and for resetting the login password.
 */
public class RequestRegisterOrReset implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cellphone;

	/**
	 * SHA-1 hex of the typed password.
	 */
	private String password;

	/**
	 * The code received by SMS, kept as text.
	 */
	private String verifyCode;

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
