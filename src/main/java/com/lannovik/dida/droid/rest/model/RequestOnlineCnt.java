/*
 * Holds one count as an int, 0 when never set.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for changing the online count of a live broadcast.
 */
public class RequestOnlineCnt implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
