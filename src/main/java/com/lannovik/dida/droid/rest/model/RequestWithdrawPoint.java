/*
 * Carries a withdrawal point count as an int, read and set through a single getter and setter
 * pair.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

public class RequestWithdrawPoint implements Serializable {
	int withdrawPoint;

	public int getWithdrawPoint() {
		return withdrawPoint;
	}

	public void setWithdrawPoint(int withdrawPoint) {
		this.withdrawPoint = withdrawPoint;
	}
	
}
