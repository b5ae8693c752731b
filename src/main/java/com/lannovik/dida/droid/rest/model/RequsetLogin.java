/*
 * Gathers one login attempt: the phone number, the hashed password, a channel number, three
 * separate device ids and the screen size in pixels. Each value is stored as given, and the class
 * neither hashes the password nor reads any device values itself.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for logging in with phone and password.
 */
public class RequsetLogin implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The cellphone number.
	 */
	private String userName;

	/**
	 * SHA-1 hex of the typed password.
	 */
	private String password;

	/**
	 * An int that defaults to 0 when unset.
	 */
	private int channel;

	/**
	 * deviceId, newDeviceId and phoneDeviceId are three independent strings; nothing here derives
	 * one from another or keeps them in step.
	 */
	private String deviceId;

	private String newDeviceId;

	private String phoneDeviceId;

	/**
	 * Width and height are ints defaulting to 0, so a screen size that was never set reads as 0 by
	 * 0.
	 */
	private int resolutionWidth;

	private int resolutionHeight;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getNewDeviceId() {
		return newDeviceId;
	}

	public void setNewDeviceId(String newDeviceId) {
		this.newDeviceId = newDeviceId;
	}

	public String getPhoneDeviceId() {
		return phoneDeviceId;
	}

	public void setPhoneDeviceId(String phoneDeviceId) {
		this.phoneDeviceId = phoneDeviceId;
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
