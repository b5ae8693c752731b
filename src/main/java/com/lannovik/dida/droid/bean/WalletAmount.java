/*
 * Holds a wallet's amounts, its state and its withdrawal setup flags as a serializable bean with
 * direct accessors. The three amounts are independent doubles: nothing here derives totalAmount
 * from the settled and unsettled balances or checks their signs.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

public class WalletAmount implements Serializable {

	private static final long serialVersionUID = -1700383271378410537L;

	private double totalAmount;

    private double settledBalance;

    private double unsettledBalance;

	private int state; //钱包状态 0：未激活 1：已激活 2：锁定
	
	private boolean isWithdrawAccountBind;
	
	private boolean isWithdrawPassSet;
	
	/**
	 * The three WALLET_STATE constants name the state values, but setState does not restrict state
	 * to them.
	 */
	public static final int WALLET_STATE_UNACTIVATED = 0;
	
	public static final int WALLET_STATE_NORMAL = 1;
	
	public static final int WALLET_STATE_LOCKED = 2;

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getSettledBalance() {
        return settledBalance;
    }

    public void setSettledBalance(double settledBalance) {
        this.settledBalance = settledBalance;
    }

    public double getUnsettledBalance() {
        return unsettledBalance;
    }

    public void setUnsettledBalance(double unsettledBalance) {
        this.unsettledBalance = unsettledBalance;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

	public boolean isWithdrawAccountBind() {
		return isWithdrawAccountBind;
	}

	/**
	 * This setter carries the Is prefix while its getter is isWithdrawAccountBind; the pass flag
	 * below follows the same pattern.
	 */
	public void setIsWithdrawAccountBind(boolean isWithdrawAccountBind) {
		this.isWithdrawAccountBind = isWithdrawAccountBind;
	}

	public boolean isWithdrawPassSet() {
		return isWithdrawPassSet;
	}

	public void setIsWithdrawPassSet(boolean isWithdrawPassSet) {
		this.isWithdrawPassSet = isWithdrawPassSet;
	}

}
