package com.cyvavik.umovandroid.service.nonconformities;

/**
 * Nonconformities of a task's start or finish against its planned time, as recorded on the
 * working journey sent to the server.
 */
public enum NonconformityType {
    EARLY_START("EARLY_START"),
    LATE_START("LATE_START"),
    EARLY_END("EARLY_END"),
    LATE_END("LATE_END");

    /**
     * The text recorded for the server; it equals the constant's name, so renaming a constant must
     * keep this string.
     */
    private final String value;

    NonconformityType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
