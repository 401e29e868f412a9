package com.solvilio.dataman.sdk;

import java.io.ByteArrayOutputStream;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): one message as the ResponseParser reads it off the wire: header fields, text and binary
 * payload.
 */
class Packet {

    private int commandId = -1;
    private int index;
    private ErrorCode status = ErrorCode.NO_ERROR;
    private final StringBuilder text = new StringBuilder();
    private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

    int getCommandId() {
        return commandId;
    }

    void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    ErrorCode getStatus() {
        return status;
    }

    void setStatus(ErrorCode status) {
        this.status = status;
    }

    String getText() {
        return text.toString();
    }

    void appendText(char c) {
        text.append(c);
    }

    ByteArrayOutputStream getPayload() {
        return payload;
    }
}
