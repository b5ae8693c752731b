/*
 * Declares no fields of its own and adds only a fixed serialVersionUID to what ResponseData
 * provides.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class RequestEmpty extends ResponseData implements Serializable {

	private static final long serialVersionUID = 346133581257505941L;

}
