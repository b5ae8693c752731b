/*
 * Single constant, UPDATE, asking for the balance to be refreshed.
 */
package com.lannovik.dida.droid.eventbus;

public enum  WalletEvent {
    /**
     * 刷新余额
     */
    UPDATE
}
