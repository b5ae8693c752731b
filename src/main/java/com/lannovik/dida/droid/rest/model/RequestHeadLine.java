/*
 * Extends ResponseData with three query fields, an int content type and two time values kept as
 * strings, which the getters and setters pass through unparsed.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class RequestHeadLine extends  ResponseData implements Serializable {


	private static final long serialVersionUID = -6966390931472392118L;

	/**
	 * Defaults to 0 when never set, while beginTime and cacheTime default to null.
	 */
	private int contentType;

	private String beginTime;
	
	private String cacheTime;
	

	
	public int getContentType() {
		return contentType;
	}

	public void setContentType(int contentType) {
		this.contentType = contentType;
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	
	public String getCacheTime() {
		return cacheTime;
	}

	public void setCacheTime(String cacheTime) {
		this.cacheTime = cacheTime;
	}


}
