package com.solvilio.dataman.sdk;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): what a response carries. getCode() is the status written in its header (see ErrorCode);
 * getMask() is, for the kinds of result, the bit that "SET DATA.RESULT-TYPE" takes to ask the
 * device for them (0 for command outcomes).
 */
public enum ResultType {
    NO_ERROR(0, 0),
    READ_STRING(1, 1),
    IMAGE(2, 2),
    IMAGE_GRAPHICS(3, 4),
    XML_RESULT(4, 8),
    XML_STATISTICS(5, 16),
    TRAINING_RESULT(6, 32),
    CODE_QUALITY_DATA(7, 64),
    INVALID_COMMAND(101, 0),
    INVALID_PARAM_OR_MISSING_FEATURE(102, 0);

    private final int code;
    private final int mask;

    ResultType(int code, int mask) {
        this.code = code;
        this.mask = mask;
    }

    public int getCode() {
        return code;
    }

    public int getMask() {
        return mask;
    }
}
