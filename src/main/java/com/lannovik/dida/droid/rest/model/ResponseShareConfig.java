/*
 * Wraps one ShareConfig payload on top of ResponseData, held by reference.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.ShareConfig;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseShareConfig extends ResponseData implements Serializable {

	/**
	 * Pinned so serialized replies stay compatible when the class is edited.
	 */
	private static final long serialVersionUID = -8911379202735016201L;
	private ShareConfig item;

	public ShareConfig getItem() {
		return item;
	}

	public void setItem(ShareConfig item) {
		this.item = item;
	}

}
