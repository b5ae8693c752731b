package com.lannovik.dida.droid.thirdplatform.pay;

/**
 * Outcome of a payment, handed to {@link PayCallback#onPayCompleted(PayResult)}. The raw fields
 * are what the payment app answered (status code, result text, memo); payResultStatus is their
 * meaning.
 */
public class PayResult {

    /**
     * What the payment came to.
     */
    public enum PayResultStatus {
        /** Paid. */
        SUCCESS,
        /** The payment app is still confirming; the order is not yet known to be paid. */
        PROCESSING,
        /** Not paid. */
        FAILED,
        /** The user backed out. */
        CANCELED,
        /** No network; nothing was paid. */
        NETWORK_ERROR
    }

    private String resultStatus;
    private String result;
    private String memo;
    private Order order;
    private PayResultStatus payResultStatus;

    public PayResult() {
    }

    public PayResult(Order order, PayResultStatus payResultStatus, String memo) {
        this.order = order;
        this.payResultStatus = payResultStatus;
        this.memo = memo;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public PayResultStatus getPayResultStatus() {
        return payResultStatus;
    }

    public void setPayResultStatus(PayResultStatus payResultStatus) {
        this.payResultStatus = payResultStatus;
    }

    @Override
    public String toString() {
        return "PayResult{" +
                "resultStatus='" + resultStatus + '\'' +
                ", result='" + result + '\'' +
                ", memo='" + memo + '\'' +
                ", payResultStatus=" + payResultStatus +
                ", order=" + order +
                '}';
    }
}
