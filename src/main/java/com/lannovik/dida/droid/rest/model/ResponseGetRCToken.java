/*
 * Wraps a single RongCloudToken payload on top of ResponseData, set and read through setItem and
 * getItem without checks.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.RongCloudToken;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

/**
 * <p/>
 * 描述： 融云用户token
 * <br>
 * 对应融云的ID,TOKEN是融云的消息服务用户密钥
 */
public class ResponseGetRCToken extends ResponseData implements Serializable{

	/**
	 * Pinned so serialized replies stay readable after the class is edited.
	 */
	private static final long serialVersionUID = 6955741713031912984L;
	private RongCloudToken item;

	public RongCloudToken getItem() {
		return item;
	}

	public void setItem(RongCloudToken item) {
		this.item = item;
	}

}
