package com.cyvavik.umovandroid.model.payment;

/**
 * Answer of the payment API to a payment request: whether it was accepted, the token that opens
 * the payment page and the order identifier, or a message when it was refused.
 */
public class PaymentTokenResult {

    /**
     * False unless the answer sets it, so an answer without this key reads as refused and
     * paymentToken stays null.
     */
    private boolean success;
    private String message;
    private String paymentToken;
    private String paymentRequestId;

    public String getMessage() {
        return message;
    }

    public String getPaymentRequestId() {
        return paymentRequestId;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public boolean isSuccess() {
        return success;
    }
}
