/*
 * Pairs a push device token with a device id, both given to the constructor.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body linking the push device token to this device for the logged-in user.
 */
public class ResponseDevice implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Push (Umeng) device token.
	 */
	private String deviceToken;

	private String deviceId;

	/**
	 * Because this constructor is declared, Java provides no no-argument constructor; both values
	 * are supplied together, though the setters can change them later.
	 */
	public ResponseDevice(String deviceToken, String deviceId) {
		this.deviceToken = deviceToken;
		this.deviceId = deviceId;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
