package com.sendbird.android;

import android.os.Handler;
import android.os.Looper;

import com.sendbird.android.handler.SessionHandler;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): the SDK's shared state, its options, the session handler and the signed-in user.
 */
final class SendbirdCore {

    static final Options options = new Options();

    private static volatile SessionHandler sessionHandler;
    private static volatile User currentUser;

    private SendbirdCore() {
    }

    static final class Options {
        /** Seconds the app has to answer onAccessTokenRequired. */
        int tokenRefreshTimeout = 60;
        /** Seconds to wait for the LOGI acknowledgement. */
        int logiTimeout = 10;
    }

    static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    static SessionHandler getSessionHandler() {
        return sessionHandler;
    }

    static void setSessionHandler(SessionHandler handler) {
        sessionHandler = handler;
    }

    static User getCurrentUser() {
        return currentUser;
    }

    static void setCurrentUser(User user) {
        currentUser = user;
    }
}
