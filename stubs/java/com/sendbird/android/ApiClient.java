package com.sendbird.android;

import com.sendbird.android.shadow.json.parser.tree.JsonMap;
import com.sendbird.android.shadow.json.parser.tree.JsonValue;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): the SDK's client of the chat service. No chat service is reachable from here, so the
 * service's side is kept in this process: it accepts only the access tokens that a test or run
 * registers with setAcceptedAccessToken (nobody else is signed in), issues session keys for them
 * and checks those keys on each request.
 */
public final class ApiClient {

    private static final ApiClient INSTANCE = new ApiClient();

    private static final Map<String, String> acceptedAccessTokens = new ConcurrentHashMap<>();

    /** A session key is good for a day after it is issued. */
    private static final long SESSION_KEY_LIFETIME_MILLIS = 24L * 60 * 60 * 1000;

    private volatile String userId;
    private volatile String sessionKey;
    private volatile String issuedSessionKey;
    private volatile long issuedAt;

    private ApiClient() {
    }

    static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Registers, for the chat service, the access token that signs the given user in (null
     * removes it). Set by a test or run.
     */
    public static void setAcceptedAccessToken(String userId, String accessToken) {
        if (accessToken == null) {
            acceptedAccessTokens.remove(userId);
        } else {
            acceptedAccessTokens.put(userId, accessToken);
        }
    }

    private boolean isAccepted(String userId, String accessToken) {
        return userId != null && accessToken != null && accessToken.equals(acceptedAccessTokens.get(userId));
    }

    /**
     * Signs the user in with the access token and answers the user; the session key comes with it.
     */
    User connect(String userId, String nickname, String accessToken) throws SessionException {
        if (!isAccepted(userId, accessToken)) {
            throw new SessionException("Invalid access token.", SessionException.ACCESS_TOKEN_EXPIRED);
        }
        this.userId = userId;
        issueSessionKey();
        this.sessionKey = issuedSessionKey;
        return new User(userId, nickname);
    }

    JsonValue refreshSessionKey(String accessToken) throws SessionException {
        if (!isAccepted(userId, accessToken)) {
            throw new SessionException("Access token expired.", SessionException.ACCESS_TOKEN_EXPIRED);
        }
        issueSessionKey();
        return new JsonValue(new JsonMap().put("key", issuedSessionKey));
    }

    private void issueSessionKey() {
        issuedSessionKey = UUID.randomUUID().toString();
        issuedAt = System.currentTimeMillis();
    }

    boolean updateSessionKey(String key) {
        if (key == null || key.isEmpty()) {
            return false;
        }
        sessionKey = key;
        return true;
    }

    /**
     * The service's answer to LOGI: a new session key, or the error.
     */
    LogiCommand logi(LogiCommand command) {
        String accessToken = command.getBody().asMap().get("token").asString();
        if (!isAccepted(userId, accessToken)) {
            return LogiCommand.ack(new JsonMap().put("error", "true")
                    .put("code", String.valueOf(SessionException.ACCESS_TOKEN_EXPIRED))
                    .put("message", "Access token expired."));
        }
        issueSessionKey();
        return LogiCommand.ack(new JsonMap().put("new_key", issuedSessionKey));
    }

    /**
     * Checks that a request carries the session key the service issued last, within its lifetime.
     */
    void checkSession() throws SessionException {
        if (sessionKey == null || !sessionKey.equals(issuedSessionKey)
                || System.currentTimeMillis() - issuedAt > SESSION_KEY_LIFETIME_MILLIS) {
            throw new SessionException("Session key expired.", SessionException.SESSION_KEY_EXPIRED);
        }
    }

    void disconnect() {
        userId = null;
        sessionKey = null;
        issuedSessionKey = null;
    }
}
