/*
 * Serializable record of the device and app install: an id, the model and model version, a type,
 * the install channel, the version code and a width and height. Every field has a plain getter and
 * setter with no checks, so unset strings stay null and unset ints stay 0.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Device record posted once per start (deviceRecord) and cached under the SharedPreferences key "1024".
 * The cached deviceId and channel are reused by the verify-code requests.
 */
public class DeviceInfo implements Serializable {

	/**
	 * Fixed serialVersionUID; changing it makes instances that were serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String deviceId;

	private String deviceModel;

	private String deviceModelVersion;

	/**
	 * 0 for this platform.
	 */
	private int deviceType;

	/**
	 * Install channel value, see ChannelEnum.getChannelValue.
	 */
	private int channel;

	/**
	 * App version code.
	 */
	private int version;

	/**
	 * Width and height are stored as given; nothing here checks their order or range.
	 */
	private int resolutionWidth;

	private int resolutionHeight;

	public String getDeviceId() {
		return deviceId;
	}

	/**
	 * Stored without validation; a null id is kept as is.
	 */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getDeviceModelVersion() {
		return deviceModelVersion;
	}

	public void setDeviceModelVersion(String deviceModelVersion) {
		this.deviceModelVersion = deviceModelVersion;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public int getResolutionWidth() {
		return resolutionWidth;
	}

	public void setResolutionWidth(int resolutionWidth) {
		this.resolutionWidth = resolutionWidth;
	}

	public int getResolutionHeight() {
		return resolutionHeight;
	}

	public void setResolutionHeight(int resolutionHeight) {
		this.resolutionHeight = resolutionHeight;
	}
}
