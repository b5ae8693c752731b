/*
 * Plain Serializable data holder for one named group of words; it has only accessors and no logic.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * One group of the speech recognizer's user word list: a group name and its words.
 * RequestUserWord holds the groups and is uploaded as the "userword" lexicon.
 */
public class UserWord implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * Null until set; getWords returns the stored list itself, so callers share it.
	 */
	private List<String> words;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getWords() {
		return words;
	}

	public void setWords(List<String> words) {
		this.words = words;
	}
}
