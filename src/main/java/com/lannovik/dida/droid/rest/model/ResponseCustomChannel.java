/*
 * Extends ResponseData with one ChannelList item; the field is package-private, so classes in this
 * package can also read it directly.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.ChannelList;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseCustomChannel extends ResponseData implements Serializable{
	    
	    ChannelList item;

	public ChannelList getItem() {
		return item;
	}

	public void setItem(ChannelList item) {
		this.item = item;
	}
	   
}
