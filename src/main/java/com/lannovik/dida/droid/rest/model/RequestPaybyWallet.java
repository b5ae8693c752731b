/*
 * Holds the pay password for a wallet payment. The class hashes nothing itself, so callers must
 * set the value already hashed.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for paying from the wallet.
 */
public class RequestPaybyWallet implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * SHA-1 hex of the pay password.
	 */
	private String password;

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
