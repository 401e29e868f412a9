package com.cyvavik.umovandroid.model.payment;

/**
 * Amount of a payment request: the value in cents, its date and a description.
 */
public class PaymentValue {

    /**
     * Text, not a number: the cents as digits, for example 1050 for 10.50.
     */
    private String value;
    private String date;
    private String description;

    public void setDate(String date) {
        this.date = date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
