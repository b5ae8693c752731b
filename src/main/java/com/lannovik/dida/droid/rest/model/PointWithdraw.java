/*
 * Carries one withdrawal amount as a double, read and written through a single getter and setter
 * pair.
 */
package com.lannovik.dida.droid.rest.model;

import java.io.Serializable;

public class PointWithdraw implements Serializable{
	double withdrawAmount;

	public double getWithdrawAmount() {
		return withdrawAmount;
	}

	public void setWithdrawAmount(double withdrawAmount) {
		this.withdrawAmount = withdrawAmount;
	}
	
}
