package com.sendbird.android;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): the states of the connection to the chat server.
 */
final class Connection {

    private Connection() {
    }

    enum ConnectionState {
        CONNECTING, OPEN, CLOSED
    }
}
