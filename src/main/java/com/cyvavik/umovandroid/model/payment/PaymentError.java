package com.cyvavik.umovandroid.model.payment;

/**
 * Error answered by the payment API to a bad request: the error code and its message.
 */
public class PaymentError {

    /**
     * No setters. These are filled when the error answer is parsed and are null for absent keys.
     */
    private String error;
    private String message;

    public String getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }
}
