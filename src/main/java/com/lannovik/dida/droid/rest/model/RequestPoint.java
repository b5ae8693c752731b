/*
 * Holds one int sequence for the point history request, 0 when never set.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

/**
 * Body for the point history request.
 */
public class RequestPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	private int sequence;

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
}
