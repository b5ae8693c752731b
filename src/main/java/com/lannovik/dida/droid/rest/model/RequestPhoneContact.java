/*
 * Extends ResponseData with a list of PhoneContact entries; the setter keeps the caller's
 * ArrayList itself, so later changes to that list show up here.
 */
package com.lannovik.dida.droid.rest.model;

import com.lannovik.dida.droid.bean.PhoneContact;
import com.lannovik.dida.droid.rest.ResponseData;

import java.io.Serializable;
import java.util.ArrayList;

public class RequestPhoneContact extends ResponseData implements Serializable {

	private static final long serialVersionUID = -8554269033018618303L;
	
	private ArrayList<PhoneContact> contactList;

	public ArrayList<PhoneContact> getContactList() {
		return contactList;
	}

	public void setContactList(ArrayList<PhoneContact> contactList) {
		this.contactList = contactList;
	}

}
