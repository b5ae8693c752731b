/*
 * Request body for a withdraw account: the account string, its type code, the holder's real name,
 * a verify code and an optional bank name, all set through plain setters without checks.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for binding a withdraw account to the wallet.
 */
public class RequestBindAccount implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept as a plain string whatever the accountType value is.
	 */
	private String account;

	/**
	 * 0 for the account type the bind screen offers.
	 */
	private int accountType;

	private String realName;

	/**
	 * Kept as a string, so a code such as 0123 keeps its leading zero.
	 */
	private String verifyCode;

	/**
	 * Stays null unless set.
	 */
	private String bankName;

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public int getAccountType() {
		return accountType;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}
}
