/*
 * Carries a description of the phone as five strings: id, model, type, system name and system
 * version. Every value is text, including the type, and nothing is checked.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body describing the phone.
 */
public class RequestDevice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String deviceId;

	private String deviceModel;

	/**
	 * "0" for this platform.
	 */
	private String deviceType;

	private String os;

	/**
	 * The accessors keep the underscore of the field, as getOs_version and setOs_version.
	 */
	private String os_version;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}
}
