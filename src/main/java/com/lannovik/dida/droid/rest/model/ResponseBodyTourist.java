/*
 * Holds one device id for asking a tourist chat token. It is null until set.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for asking a chat token as a tourist (not logged in).
 */
public class ResponseBodyTourist implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
