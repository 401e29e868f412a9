package com.sendbird.android;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): the connection to the chat service and the authentication that keeps its session alive.
 */
final class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private volatile SessionAuthenticator authentication;
    private volatile Connection.ConnectionState state = Connection.ConnectionState.CLOSED;

    private SessionManager() {
    }

    static SessionManager getInstance() {
        return INSTANCE;
    }

    SessionAuthenticator getAuthentication() {
        return authentication;
    }

    void open(SessionAuthenticator authentication) {
        this.authentication = authentication;
        this.state = Connection.ConnectionState.OPEN;
    }

    void close() {
        if (authentication != null) {
            authentication.destroy();
        }
        authentication = null;
        state = Connection.ConnectionState.CLOSED;
    }

    boolean isConnected() {
        return state == Connection.ConnectionState.OPEN;
    }

    /**
     * Sends a command over the connection; the acknowledgement goes to the callback.
     */
    void sendCommand(LogiCommand command, boolean ackRequired, LogiCommand.LogiCallback callback) {
        if (!isConnected()) {
            callback.onResult(null, new SessionException("Connection is closed.", 800101));
            return;
        }
        LogiCommand ack = ApiClient.getInstance().logi(command);
        if (ackRequired) {
            callback.onResult(ack, null);
        }
    }

    void onConnectionRequestFinished(Connection.ConnectionState state) {
        this.state = state;
    }
}
