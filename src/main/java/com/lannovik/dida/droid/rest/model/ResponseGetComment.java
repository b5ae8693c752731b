/*
 * Adds one Comment to ResponseData as a single item, not a list, with no count.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.Comment;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

/**
 * The comment just posted.
 */
public class ResponseGetComment extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set.
	 */
	private Comment item;

	public Comment getItem() {
		return item;
	}

	public void setItem(Comment item) {
		this.item = item;
	}
}
