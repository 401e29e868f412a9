package com.solvilio.dataman.sdk;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): the status carried in the "[code]" of a response header: the outcome of a command, or the
 * kind of an automatic response (a result or an event). The numbers are those of ResultType.
 */
public enum ErrorCode {
    NO_ERROR(0),
    READ_STRING(1),
    IMAGE(2),
    IMAGE_GRAPHICS(3),
    XML_RESULT(4),
    XML_STATISTICS(5),
    TRAINIG_RESULT(6),
    CODE_QUALITY_DATA(7),
    STATUS_EVENT(8),
    UNIDENTIFIED_ERROR(100),
    INVALID_COMMAND(101),
    INVALID_PARAM_OR_MISSING_FEATURE(102),
    INCORRECT_CHECKSUM(103),
    PARAMETER_REJECTED(104),
    READER_OFFLINE(105);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public static ErrorCode fromCode(int code) {
        for (ErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNIDENTIFIED_ERROR;
    }
}
