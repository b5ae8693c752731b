/*
 * Carries one list of channel ids. The list is stored and returned as the same reference, so its
 * order is whatever the caller built, and null stays null.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;
import java.util.List;

/**
 * Body for saving the headline channels the user picked, in display order.
 */
public class RequestChannelIdList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Integer> channelIdList;

	public List<Integer> getChannelIdList() {
		return channelIdList;
	}

	public void setChannelIdList(List<Integer> channelIdList) {
		this.channelIdList = channelIdList;
	}
}
