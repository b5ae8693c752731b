/*
 * Plain data holder wrapping a single MatchTeamMember, extending ResponseData; it has no total and
 * no logic.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.MatchTeamMember;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

/**
 * The members of one match team. items is one object here, not a list.
 */
public class ResponseMatchTeamMember extends ResponseData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until set; stored by reference.
	 */
	private MatchTeamMember items;

	public MatchTeamMember getItems() {
		return items;
	}

	public void setItems(MatchTeamMember items) {
		this.items = items;
	}
}
