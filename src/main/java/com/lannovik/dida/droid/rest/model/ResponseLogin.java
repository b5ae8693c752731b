/*
 * Wraps one User payload on top of ResponseData, held by reference through setItem and getItem.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.User;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseLogin extends ResponseData implements Serializable{
    /**
     * Pinned serialization identity for this reply.
     */
    private static final long serialVersionUID = 4703842725557625729L;
	private User item;

	public User getItem() {
		return item;
	}

	public void setItem(User item) {
		this.item = item;
	}
}
