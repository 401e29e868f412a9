package com.sendbird.android;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): a failure of the session with its SendBird error code; 400302 (access token expired) and
 * 400309 (session key expired) mean the session has to be refreshed.
 */
public class SessionException extends Exception {

    public static final int ACCESS_TOKEN_EXPIRED = 400302;
    public static final int SESSION_KEY_EXPIRED = 400309;

    private final int code;

    public SessionException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public boolean isSessionExpired() {
        return isSessionExpiredCode(code);
    }

    public static boolean isSessionExpiredCode(int code) {
        return code == ACCESS_TOKEN_EXPIRED || code == SESSION_KEY_EXPIRED;
    }

    @Override
    public String toString() {
        return "SessionException{code=" + code + ", message=" + getMessage() + "}";
    }
}
