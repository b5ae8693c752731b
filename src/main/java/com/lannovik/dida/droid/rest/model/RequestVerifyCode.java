/*
 * Holds the phone number that should receive an SMS code, the purpose of the code, the device id
 * and a channel number.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for asking the server to send a verify code by SMS.
 */
public class RequestVerifyCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cellphone;

	/**
	 * 0 register, 1 reset password, 2 bind phone, 3 bind withdraw account, 4 find pay password.
	 */
	private int verifyType;

	private String deviceId;

	/**
	 * An int with no meaning given here; 0 when unset.
	 */
	private int channel;

	public String getCellphone() {
		return cellphone;
	}

	public void setCellphone(String cellphone) {
		this.cellphone = cellphone;
	}

	public int getVerifyType() {
		return verifyType;
	}

	public void setVerifyType(int verifyType) {
		this.verifyType = verifyType;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
}
