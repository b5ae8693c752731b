/*
 * Wraps a single actor id as a long, which stays 0 until setActorId is called.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

public class RequestActorId implements Serializable {

	private long actorId;

	public long getActorId() {
		return actorId;
	}

	public void setActorId(long actorId) {
		this.actorId = actorId;
	}

}
