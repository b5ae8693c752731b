/*
 * Wraps one SyncGroup payload on top of ResponseData, held by reference through setItem and
 * getItem.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.SyncGroup;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

/**
 * 同步融云Group信息
 *
 */
public class ResponseSyncGroup extends ResponseData implements Serializable {

	/**
	 * Pinned so serialized replies stay compatible when the class is edited.
	 */
	private static final long serialVersionUID = 7833227186506574583L;
	private SyncGroup item;

    public SyncGroup getItem() {
        return item;
    }

    public void setItem(SyncGroup item) {
        this.item = item;
    }

}
