package com.solvilio.dataman.sdk;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): reads the device's messages byte by byte. A message is a header line
 * "||<fields>[<status>]<text>\r\n", where the fields are "0:<command id>" for the answer to a
 * command, or "::<index>" (optionally followed by ":<header length>") for an automatic response;
 * a message that carries binary data has the data's length as its text, and the data follows.
 * Bytes outside a message put the parser in ERROR for that byte.
 */
class ResponseParser {

    enum ParserState {
        START, START_BAR, HEADER_FIELDS, STATUS, TEXT, FOOTER_CR, FOOTER_LF, BINARY_DATA, AT_MESSAGE_END, ERROR
    }

    private final Logger logger;
    private ParserState state = ParserState.START;
    private Packet current = new Packet();
    private final StringBuilder fields = new StringBuilder();
    private final StringBuilder status = new StringBuilder();
    private int dataLength;

    ResponseParser(Logger logger) {
        this.logger = logger;
    }

    ParserState getState() {
        return state;
    }

    Packet getCurrentResponse() {
        return current;
    }

    /**
     * The length of the binary data the current message carries (0 while reading a header).
     */
    int getPosition() {
        return dataLength;
    }

    void setDataLength(int dataLength) {
        this.dataLength = dataLength;
    }

    /**
     * Called after the header line: the message ends here, or its binary data of the given length
     * follows.
     */
    void markStart(int length) {
        state = length > 0 ? ParserState.BINARY_DATA : ParserState.AT_MESSAGE_END;
    }

    void appendData(byte[] data, int offset, int length) {
        current.getPayload().write(data, offset, length);
    }

    void reset() {
        state = ParserState.START;
        current = new Packet();
        fields.setLength(0);
        status.setLength(0);
        dataLength = 0;
    }

    void feed(byte value) {
        char c = (char) (value & 0xFF);
        switch (state) {
            case START:
            case ERROR:
            case AT_MESSAGE_END:
                if (state != ParserState.START) {
                    reset();
                }
                state = c == '|' ? ParserState.START_BAR : ParserState.ERROR;
                break;
            case START_BAR:
                state = c == '|' ? ParserState.HEADER_FIELDS : ParserState.ERROR;
                break;
            case HEADER_FIELDS:
                if (c == '[') {
                    readFields(fields.toString());
                    state = ParserState.STATUS;
                } else {
                    fields.append(c);
                }
                break;
            case STATUS:
                if (c == ']') {
                    int code;
                    try {
                        code = Integer.parseInt(status.toString().trim());
                    } catch (NumberFormatException e) {
                        code = ErrorCode.UNIDENTIFIED_ERROR.getCode();
                    }
                    current.setStatus(ErrorCode.fromCode(code));
                    state = ParserState.TEXT;
                } else {
                    status.append(c);
                }
                break;
            case TEXT:
                if (c == '\r') {
                    state = ParserState.FOOTER_CR;
                } else {
                    current.appendText(c);
                }
                break;
            case FOOTER_CR:
                if (c == '\n') {
                    state = ParserState.FOOTER_LF;
                } else {
                    current.appendText('\r');
                    if (c != '\r') {
                        current.appendText(c);
                        state = ParserState.TEXT;
                    }
                }
                break;
            default:
                if (logger != null && logger.isEnabled()) {
                    logger.log("ResponseParser.feed", "Unexpected byte in state " + state);
                }
                break;
        }
    }

    private void readFields(String header) {
        if (header.startsWith("::")) {
            String[] parts = header.substring(2).split(":");
            current.setCommandId(-1);
            current.setIndex(parts.length > 0 && !parts[0].isEmpty() ? parseInt(parts[0], 0) : 0);
        } else {
            int colon = header.indexOf(':');
            current.setCommandId(colon >= 0 ? parseInt(header.substring(colon + 1), -1) : -1);
        }
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
