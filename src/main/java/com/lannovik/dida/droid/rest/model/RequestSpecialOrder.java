/*
 * Carries an order request: a date string, an int halfField, an int payStyle, a phone string and a
 * list of int block values, all as plain properties.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;
import java.util.List;

public class RequestSpecialOrder implements Serializable {

	private static final long serialVersionUID = 7111528533653920141L;

	private String date;

	private int halfField;

	/**
	 * Starts at 3 rather than 0, so an order whose setPayStyle is never called still sends 3.
	 */
	private int payStyle = 3;

	private String phone;

	/**
	 * Held by reference and null until setShuigongOrderBlock is called.
	 */
	private List<Integer> shuigongOrderBlock;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public List<Integer> getShuigongOrderBlock() {
		return shuigongOrderBlock;
	}

	public void setShuigongOrderBlock(List<Integer> shuigongOrderBlock) {
		this.shuigongOrderBlock = shuigongOrderBlock;
	}

	public int getHalfField() {
		return halfField;
	}

	public void setHalfField(int halfField) {
		this.halfField = halfField;
	}

	public int getPayStyle() {
		return payStyle;
	}

	public void setPayStyle(int payStyle) {
		this.payStyle = payStyle;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

}
