/*
 * Carries a withdrawal request: a double apply amount, a long account id and a password string,
 * each read and written unchanged through its getter and setter.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

public class RequestWithDraw implements Serializable {

	private double applyAmount;

	public double getApplyAmount() {
		return applyAmount;
	}

	public void setApplyAmount(double applyAmount) {
		this.applyAmount = applyAmount;
	}

	private static final long serialVersionUID = -7919726811200159459L;

	/**
	 * Defaults to 0 when never set, just as password defaults to null.
	 */
	private long accountId;

	private String password;

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
