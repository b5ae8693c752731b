/*
 * Extends ResponseData with one CircleDetail item and a fixed serialVersionUID.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.CircleDetail;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseGetCircle extends ResponseData implements Serializable {

	private static final long serialVersionUID = 8410367548358146053L;

	private CircleDetail item;

	public CircleDetail getItem() {
		return item;
	}

	/**
	 * Named setItems even though it stores the single item that getItem returns, so callers must
	 * use this exact name.
	 */
	public void setItems(CircleDetail item) {
		this.item = item;
	}

	

}
