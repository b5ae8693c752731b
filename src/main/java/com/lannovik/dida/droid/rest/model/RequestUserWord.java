/*
 * Wraps a list of UserWord entries and, unlike most classes here, does not implement Serializable.
 */
package com.lannovik.dida.droid.rest.model;

import java.util.List;

public class RequestUserWord {

	private List<UserWord> userword;

	public List<UserWord> getUserword() {
		return userword;
	}

	public void setUserword(List<UserWord> userword) {
		this.userword = userword;
	}

}
