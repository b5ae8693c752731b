/*
 * Holds one wallet ledger row for reading only: amount text, category code, summary, a target id
 * with an extra int, and a creation time string.
 */
package com.lannovik.dida.droid.bean;

/**
 * 钱包收支明细
 */
public class ConsumptionDetail {

    /**
     * Kept as a string, so the sign travels as its first character and no numeric parsing happens
     * here.
     */
    private String amount; // 金额, 支出以 "-" 开头
    private int category;
    private String summary;
    private long targetId;
    private int ext;
    private String sysCreateDate;

    public String getAmount() {
        return amount;
    }

    public int getCategory() {
        return category;
    }

    public String getSummary() {
        return summary;
    }

    public long getTargetId() {
        return targetId;
    }

    public int getExt() {
        return ext;
    }

    public String getSysCreateDate() {
        return sysCreateDate;
    }
}
