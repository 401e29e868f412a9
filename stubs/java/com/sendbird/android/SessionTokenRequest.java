package com.sendbird.android;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): handed to SessionHandler.onAccessTokenRequired; the app answers with a new access token,
 * or with a null token to decline.
 */
public interface SessionTokenRequest {

    void onResult(boolean succeeded, String accessToken);
}
