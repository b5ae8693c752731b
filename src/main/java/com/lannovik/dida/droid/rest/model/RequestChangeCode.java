/*
 * Request body holding one string, the new check code; it is null until setCheckCode is called.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for changing the check code of a gym membership card.
 */
public class RequestChangeCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String checkCode;

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
}
