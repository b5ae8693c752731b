/*
 * Holds a gym's name, address and coordinates for a create request, with plain getters and setters
 * and no checks of its own.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for creating a gym.
 */
public class RequestCreateGym implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String address;

	/**
	 * Null while the address has not been located; the screen does not submit then.
	 */
	private Double latitude;

	/**
	 * Boxed like latitude, so it is null until set; unboxing a null result into a double throws
	 * NullPointerException.
	 */
	private Double longitude;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
}
