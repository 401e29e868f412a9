package com.cyvavik.umovandroid.model.payment;

import java.util.List;

/**
 * Payment request sent as JSON to the payment API: the order identifier, the URL the payment page
 * returns to, the amount and how it is split among the recipients.
 */
public class Payment {

    private String paymentRequestId;
    private String callbackUrl;
    private PaymentValue payment;
    /**
     * The list is held as given. The field names are the JSON keys, so renaming one changes the
     * request.
     */
    private List<Split> split;

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setPayment(PaymentValue payment) {
        this.payment = payment;
    }

    public void setPaymentRequestId(String paymentRequestId) {
        this.paymentRequestId = paymentRequestId;
    }

    public void setSplit(List<Split> split) {
        this.split = split;
    }
}
