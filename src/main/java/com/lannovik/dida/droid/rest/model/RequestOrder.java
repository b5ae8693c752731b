/*
 * Collects one field booking: the day, a start and end time, the court size, payment style and the
 * payer's phone, card number and check code. Dates and times are kept as unparsed strings, so
 * nothing here checks the patterns in the field comments or that the end comes after the start.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for booking a gym field by hours.
 */
public class RequestOrder implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * yyyy-MM-dd
	 */
	private String date;

	/**
	 * HH:mm:ss
	 */
	private String beginTime;

	/**
	 * HH:mm:ss
	 */
	private String endTime;

	/**
	 * 0 full court, 1 half court.
	 */
	private int halfField;

	/**
	 * 2 when paying by membership card; 0 when not set.
	 */
	private int payStyle;

	private String phone;

	/**
	 * Plain text; nothing here checks it against payStyle.
	 */
	private String cardNumber;

	private String checkCode;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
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

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}
}
