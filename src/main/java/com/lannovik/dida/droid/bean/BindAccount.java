/*
 * A bound withdrawal account. It is Serializable, so it can be put into an Intent or Bundle.
 * Account, type and bank name can be changed, but id can only be read.
 */
package com.lannovik.dida.droid.bean;

import java.io.Serializable;

/**
 * 已绑定的提现账户
 */
public class BindAccount implements Serializable {

    /**
     * Explicit, so serialised copies stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 1305268385492827590L;

    /**
     * Has a getter only, so an edited copy keeps the id it arrived with.
     */
    private long id;
    private String account; // 账号
    private int accountType; // 账户类型, 0 支付宝, 其它为银行卡
    private String bankName; // 银行名称

    public long getId() {
        return id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }
}
