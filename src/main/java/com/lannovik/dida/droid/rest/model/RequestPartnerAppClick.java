/*
 * Holds one device id to report with a partner app click; it is null until set.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for recording a click on a recommended partner app.
 */
public class RequestPartnerAppClick implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deviceId;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
}
