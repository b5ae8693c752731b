/*
 * Wraps one SignIn payload on top of ResponseData, unlike ResponseSignIn, which carries a
 * SignPoint.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.SignIn;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;

public class ResponseSingIn extends ResponseData implements Serializable {

	private SignIn item;

	public SignIn getItem() {
		return item;
	}

	public void setItem(SignIn item) {
		this.item = item;
	}

}
