/*
 * Refreshes an expired session. The static refreshSession and refreshOrFail methods take a
 * SessionException from a failed request and, if it reports session expiry, pass it to the
 * SessionAuthenticator held by SessionManager; that object submits an UpdateSessionJob to its
 * executor, and refreshSession blocks on the returned Future. The job skips any request that
 * failed before the latest refresh, then makes up to three passes. On each pass it asks the app's
 * SessionHandler for a new access token when the token is marked expired, and fetches a new
 * session key through a LOGI command or the API when the key is marked expired. expirationCode,
 * lastRefreshedAt, retryCount and accessToken are shared state that the job reads and rewrites,
 * and onComplete reports the outcome to the handler and to SessionManager.
 */
package com.sendbird.android;

import android.text.TextUtils;
import android.util.Log;

import com.sendbird.android.concurrent.TimeoutLatch;
import com.sendbird.android.handler.SessionHandler;
import com.sendbird.android.log.Logger;
import com.sendbird.android.shadow.json.parser.tree.JsonMap;
import com.sendbird.android.shadow.json.parser.tree.JsonValue;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Represents credentials of LOGI and API
 */
class SessionAuthenticator {
    /**
     * Runs the UpdateSessionJob instances submitted by requestKeyUpdate; destroy shuts it down.
     */
    private final TaskExecutor executor = new TaskExecutor(ExecutorProvider.createExecutor());

    /**
     * Holds the session error code the job is working from: 400302 drives a token request, 400309
     * drives a key refresh, and onKeyRefreshed resets it to 0.
     */
    private final AtomicInteger expirationCode = new AtomicInteger(0); // notnull
    /**
     * Compared with each job's requestedAt, so a request that failed before the latest refresh is
     * not refreshed again. Example: a refresh finishes at 1000 ms and a request sent at 900 ms
     * fails; the job sees 900 < 1000 and returns ALREADY_REFRESHED.
     */
    private final AtomicLong lastRefreshedAt = new AtomicLong(0); // in millis
    /**
     * Counts passes of the job's retry loop; it is reset when a job starts and when a key refresh
     * succeeds.
     */
    private final AtomicInteger retryCount = new AtomicInteger();

    /**
     * A null or empty value is treated as a guest login, which skips token requests. The token is
     * sent in the LOGI command and in the API refresh call.
     */
    private String accessToken; // nullable

    SessionAuthenticator(String accessToken) {
        this.accessToken = accessToken;
    }

    /**
     * Blocks the calling thread until the app answers through SessionTokenRequest, or until
     * tokenRefreshTimeout seconds pass. A succeeded=true answer with a null token returns null,
     * and the job treats that as the app declining.
     */
    private String requestNewToken(SessionHandler sessionHandler) throws SessionException {
        Logger.debug("sessionHandler : "+sessionHandler);
        if (sessionHandler == null) {
            throw new SessionException("Session handler is not registered", 800502);
        }

        final TimeoutLatch latch = new TimeoutLatch(SendbirdCore.options.tokenRefreshTimeout, TimeUnit.SECONDS);

        final AtomicBoolean success = new AtomicBoolean();
        final AtomicReference<String> token = new AtomicReference<>();

        // The handler runs on the UI thread while this thread waits on the latch; the atomics
        // carry the answer between the two threads.
        SendbirdCore.runOnUiThread(new Runnable() {
            public void run() {
                Logger.debug("request for new token");
                sessionHandler.onAccessTokenRequired(new SessionTokenRequest() {
                    @Override
                    public void onResult(boolean succeeded, String responseToken) {
                        Logger.info("request completed. succeeded:" + succeeded);
                        success.set(succeeded);
                        token.set(responseToken);
                        latch.countDown();
                    }
                });
            }
        });

        try {
            Logger.debug("waiting for new token");
            latch.await();

        } catch (TimeoutLatch.TimeoutException2 e) {
            throw new SessionException("Timeout on getting new token.", 800500);

        } catch (Exception e) {
            throw new SessionException("Interrupted on getting new token.", 800502);
        }

        Logger.debug("fetch token success : "+success.get()+", token received : "+(token.get() != null));
        if (!success.get()) {
            throw new SessionException("Failed to get access token.", 800500);
        }

        return token.get();
    }

    /**
     * Needs an authenticator registered in SessionManager, and rethrows non-expiry errors
     * unchanged. Returns null when no SessionHandler is set, because requestKeyUpdate returns null
     * in that case.
     */
    static Future<SessionResult> refreshOrFail(SessionException e, long requestedAt) throws SessionException {
        SessionAuthenticator authentication = SessionManager.getInstance().getAuthentication();
        if (authentication == null) {
            Logger.debug("authentication is null.");
            throw new SessionException("Session refresh requires connection.", 800502);
        }

        if (!e.isSessionExpired()) {
            throw e;
        }

        return authentication.requestKeyUpdate(e.getCode(), requestedAt);
    }

    /**
     * Returns normally for REFRESHED or ALREADY_REFRESHED and throws in every other case. A null
     * future means no handler is set, so the original exception is rethrown.
     */
    static void refreshSession(SessionException e, long requestedAt) throws SessionException {
        Future<SessionResult> f = refreshOrFail(e, requestedAt);

        Logger.debug("future : "+f);

        if (f != null) {
            SessionResult result;

            try {
                // Waits for the job; if the job throws, the wrapping exception's message becomes
                // an 800502 SessionException.
                result = f.get();

            } catch (Exception e1) {
                throw new SessionException(e1.getMessage(), 800502);
            }

            Logger.debug("refresh result : " + result);

            if (result == null) {
                throw new SessionException("Error occurred while refreshing the session.", 800502);
            }

            if (result == SessionResult.DECLINED) {
                throw new SessionException("Session refresh had been declined.", 800502);
            }

        } else {
            throw e;
        }
    }

    /**
     * Checked after the retry loop to decide whether the retries ran out with the session still
     * expired.
     */
    private boolean isExpired() {
        return SessionException.isSessionExpiredCode(expirationCode.get());
    }

    private boolean isKeyExpired() {
        return expirationCode.get() == 400309;
    }

    /**
     * Succeeds only if the response has a "key" and updateSessionKey returns true. Any other
     * outcome ends in "Failed to receive new key.", and non-session exceptions are wrapped with
     * code 800502.
     */
    private void refreshByApi() throws SessionException {
        try {
            Logger.debug("refreshing by api");
            JsonValue r = ApiClient.getInstance().refreshSessionKey(accessToken);
            Logger.debug("response : " + r);

            JsonMap json = r.asMap();
            if (json.has("key")) {
                boolean refreshed = ApiClient.getInstance().updateSessionKey(json.get("key").asString());
                Logger.info("session key refreshed : " + refreshed);
                if (refreshed) {
                    onKeyRefreshed();
                    return;
                }
            }
        } catch (Exception e) {
            throw e instanceof SessionException ? (SessionException) e
                    : new SessionException(e.getMessage(), 800502);
        }

        throw new SessionException("Failed to receive new key.", 800502);
    }

    /**
     * Sends a LOGI command carrying the access token and waits up to logiTimeout seconds for the
     * ack. If the callback reports an error, ackCommand stays null and the method throws "Didn't
     * receive any response".
     */
    private void refreshByLogi() throws SessionException {
        LogiCommand c = LogiCommand.create(accessToken);
        Logger.debug("logiCommand : " + c);

        final AtomicReference<LogiCommand> ackCommand = new AtomicReference<>();
        final TimeoutLatch latch = new TimeoutLatch(SendbirdCore.options.logiTimeout, TimeUnit.SECONDS);

        SessionManager.getInstance().sendCommand(c, true, new LogiCommand.LogiCallback() {
            @Override
            public void onResult(LogiCommand ack, SessionException e) {
                Logger.debug("LOGI ack : " + ack + ", error : " + e);

                if (e == null) {
                    ackCommand.set(ack);
                }

                latch.countDown();
            }
        });

        try {
            latch.await();

        } catch (TimeoutLatch.TimeoutException2 e) {
            throw new SessionException("Timed out on receiving new session key.", 800502);

        } catch (InterruptedException e) {
            throw new SessionException("Interrupted on receiving new session key.", 800502);
        }

        LogiCommand logiResponse = ackCommand.get();
        Logger.debug("logiResponse : " + logiResponse);
        if (logiResponse == null) {
            throw new SessionException("Didn't receive any response on session key.", 800502);
        }

        // Errors carried inside the ack are thrown as parsed, so expiry codes reach refreshKey and
        // the job loop unchanged.
        SessionException error = LogiErrors.parseError(logiResponse);
        if (error != null) {
            Logger.debug("received error in LOGI response. " + error);
            throw error;
        }

        JsonMap json = logiResponse.getBody().asMap();
        if (json.has("new_key")) {
            boolean refreshed = ApiClient.getInstance().updateSessionKey(json.get("new_key").asString());
            Logger.info("session key refreshed : " + refreshed);
            if (refreshed) {
                onKeyRefreshed();
                return;
            }
        }

        throw new SessionException("Failed to receive new key.", 800502);
    }

    private void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    private void setExpirationCode(int expirationCode) {
        Logger.debug("setExpirationCode : " + expirationCode);
        this.expirationCode.set(expirationCode);
    }

    /**
     * Resets the retry counter and clears the code to 0, so the job's post-loop retry check passes
     * after a successful refresh.
     */
    private void onKeyRefreshed() {
        retryCount.set(0);
        lastRefreshedAt.set(System.currentTimeMillis());

        setExpirationCode(0);

        Logger.info("refreshed on : " + lastRefreshedAt.get());
    }

    private boolean isTokenExpired() {
        return expirationCode.get() == 400302;
    }

    /**
     * Uses LOGI when connected. An expiry error from LOGI is rethrown so the job can switch state,
     * for example to token expiry; any other LOGI failure falls back to the API.
     */
    private void refreshKey() throws SessionException {
        Logger.debug("connected : " + SessionManager.getInstance().isConnected());

        if (SessionManager.getInstance().isConnected()) {
            try {
                refreshByLogi();

            } catch (SessionException e) {
                if (e.isSessionExpired()) {
                    throw e;

                } else {
                    Logger.debug("refreshed by LOGI exception : " + Log.getStackTraceString(e));
                    refreshByApi();
                }
            }
        } else {
            refreshByApi();
        }
    }

    /**
     * Synchronized so concurrent callers submit jobs one at a time; it returns null when no
     * SessionHandler is registered.
     */
    private synchronized Future<SessionResult> requestKeyUpdate(final int expirationCode, final long requestedAt) {
        Logger.debug("updating session key. sessionHandler : " + SendbirdCore.getSessionHandler());

        if (SendbirdCore.getSessionHandler() == null) {
            return null;
        }

        return executor.submit(new UpdateSessionJob(expirationCode, requestedAt));
    }

    void destroy() {
        Logger.debug("destroy authentication");
        executor.shutdown(true);
    }

    @Override
    public String toString() {
        return "Session{" +
                ", accessToken='" + accessToken + '\'' +
                '}';
    }

    // Session results
    private enum SessionResult {
        ALREADY_REFRESHED,
        REFRESHED,
        DECLINED
    }

    private class UpdateSessionJob extends Task2<SessionResult> {
        private final int expirationCode;
        private final long requestedAt;

        public UpdateSessionJob(int expirationCode, long requestedAt) {
            this.expirationCode = expirationCode;
            this.requestedAt = requestedAt;
        }

        @Override
        public SessionResult call() throws Exception {
            final SessionHandler sessionHandler = SendbirdCore.getSessionHandler();
            Logger.info("update job start. sessionHandler : " + sessionHandler);
            if (sessionHandler == null) {
                return SessionResult.DECLINED;
            }

            Logger.debug("expired : " + isExpired());

            // Strict comparison: a request made at the exact refresh time still triggers a
            // refresh.
            if (requestedAt < lastRefreshedAt.get()) {
                Logger.debug("already refreshed.");
                return SessionResult.ALREADY_REFRESHED;
            }

            // The job overwrites the shared code with the triggering one. For guests it is forced
            // to 400309, so only the key is refreshed.
            setExpirationCode(expirationCode);

            // guest login
            if (TextUtils.isEmpty(accessToken)) {
                Logger.debug("guest login.");
                setExpirationCode(400309);
            }

            retryCount.set(0);

            // getAndIncrement checks before it increments, so there are at most three passes (0,
            // 1, 2) and the counter ends at 4 when all of them fail. A successful break happens
            // after onKeyRefreshed has set the counter to 0.
            while (retryCount.getAndIncrement() < 3) {
                Logger.debug("retryCount : " + retryCount.get()
                        + ", tokenExpired : " + isTokenExpired()
                        + ", keyExpired : " + isKeyExpired()
                );
                // After a new token arrives the code becomes 400309, so the same pass goes on to
                // refresh the key.
                if (isTokenExpired()) {
                    String newToken = requestNewToken(sessionHandler);
                    if (newToken == null) {
                        Logger.info("App declined to refresh the session");
                        return SessionResult.DECLINED;
                    }

                    setAccessToken(newToken);
                    setExpirationCode(400309);
                    Logger.info("token refresh done");
                }

                if (isKeyExpired()) {
                    try {
                        refreshKey();
                        Logger.debug("refresh done");
                        break;

                    } catch (SessionException e) {
                        Logger.error(e);
                        // An expiry error replaces the state so the next pass handles it, such as
                        // a token expiry found during a key refresh; other errors leave the code
                        // as it is and the loop simply retries.
                        if (e.isSessionExpired()) {
                            setExpirationCode(e.getCode());
                        }
                    }
                }
            }

            // Running out of retries while still expired throws instead of returning, and
            // onComplete receives this as the error. If the loop ends for any other reason the job
            // returns REFRESHED.
            if (retryCount.get() >= 3 && isExpired()) {
                throw new SessionException("Max retry for updating session key has exceeded.", 800502);
            }

            return SessionResult.REFRESHED;
        }

        /**
         * With no handler, nothing is reported. An error reports onSessionError and marks the
         * connection CLOSED. REFRESHED marks it OPEN and then reports onSessionRefreshed. DECLINED
         * clears the current user, marks the connection CLOSED and reports onSessionClosed.
         * ALREADY_REFRESHED reports nothing.
         */
        @Override
        void onComplete(SessionResult result, SessionException error) {
            final SessionHandler sessionHandler = SendbirdCore.getSessionHandler();
            Logger.info("updateSessionKey result : " +result+", sessionHandler : "+sessionHandler+", error : " + error);
            if (sessionHandler == null) {
                return;
            }

            if (error != null) {
                // catastrophe occurred.
                sessionHandler.onSessionError(error);
                SessionManager.getInstance().onConnectionRequestFinished(Connection.ConnectionState.CLOSED);
            }

            if (result != null) {
                switch (result) {
                    case REFRESHED:
                        SessionManager.getInstance().onConnectionRequestFinished(Connection.ConnectionState.OPEN);
                        sessionHandler.onSessionRefreshed();
                        break;
                    case DECLINED:
                        if (SendbirdCore.getCurrentUser() != null) {
                            SendbirdCore.setCurrentUser(null);
                        }
                        SessionManager.getInstance().onConnectionRequestFinished(Connection.ConnectionState.CLOSED);
                        sessionHandler.onSessionClosed();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
