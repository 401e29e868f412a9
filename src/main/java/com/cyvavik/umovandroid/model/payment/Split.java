package com.cyvavik.umovandroid.model.payment;

/**
 * Share of a payment for one recipient: a fixed value in cents or a percentage (the other left
 * empty), and whether the recipient is the main one.
 */
public class Split {

    private String recipient;
    /**
     * Fill either fixedValue (cents, as text) or percentualValue and leave the other empty.
     * Nothing here enforces that only one is set.
     */
    private String fixedValue;
    private String percentualValue;
    private boolean mainRecipient;

    public void setFixedValue(String fixedValue) {
        this.fixedValue = fixedValue;
    }

    public void setMainRecipient(boolean mainRecipient) {
        this.mainRecipient = mainRecipient;
    }

    public void setPercentualValue(String percentualValue) {
        this.percentualValue = percentualValue;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }
}
