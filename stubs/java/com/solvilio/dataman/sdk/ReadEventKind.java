package com.solvilio.dataman.sdk;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): the direction of the bytes a progress event counts.
 */
public enum ReadEventKind {
    Incoming, Outgoing
}
