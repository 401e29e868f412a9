package com.sendbird.android.handler;

import com.sendbird.android.SessionException;
import com.sendbird.android.SessionTokenRequest;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): what the app is told about the session's life, and where it is asked for a new access
 * token.
 */
public abstract class SessionHandler {

    public abstract void onAccessTokenRequired(SessionTokenRequest request);

    public abstract void onSessionClosed();

    public void onSessionRefreshed() {
    }

    public void onSessionError(SessionException e) {
    }
}
