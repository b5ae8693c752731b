/*
 * Collects the fields of a circle form: name, address, coordinates, description and two picture
 * paths, each behind a getter and setter. Nothing is validated or loaded here; the picture fields
 * hold paths as strings and no file is opened by this class.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Circle being created or edited.
 */
public class RequestCreateCircle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	private String address;

	/**
	 * Primitive doubles default to 0.0, so a circle whose position was never set reads as 0.0, 0.0
	 * rather than as missing.
	 */
	private double latitude;

	private double longitude;

	/**
	 * Free text, null until set.
	 */
	private String description;

	/**
	 * Local file path of the chosen portrait picture.
	 */
	private String photo;

	/**
	 * Local file path of the chosen poster picture.
	 */
	private String backgroundPicture;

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

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getBackgroundPicture() {
		return backgroundPicture;
	}

	public void setBackgroundPicture(String backgroundPicture) {
		this.backgroundPicture = backgroundPicture;
	}
}
