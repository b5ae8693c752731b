/*
 * Wraps one VerifyCode payload on top of ResponseData, held by reference.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.VerifyCode;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseVerifyCode extends ResponseData implements Serializable {

	/**
	 * Pinned so serialized replies stay compatible when the class is edited.
	 */
	private static final long serialVersionUID = -1266786483864980255L;
	private VerifyCode item;

	public VerifyCode getItem() {
		return item;
	}

	public void setItem(VerifyCode item) {
		this.item = item;
	}

}
