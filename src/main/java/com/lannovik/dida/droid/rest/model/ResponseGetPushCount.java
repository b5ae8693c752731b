/*
 * Wraps one PushDetail payload in a ResponseData reply; the setter stores the reference and the
 * getter hands back that same object.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.PushDetail;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseGetPushCount extends ResponseData implements Serializable {

	private static final long serialVersionUID = -7828898125871030363L;
	private PushDetail item;

	public PushDetail getItem() {
		return item;
	}

	public void setItem(PushDetail item) {
		this.item = item;
	}

}
