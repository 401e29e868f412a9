package com.sendbird.android.log;

import android.util.Log;

/**
 * Stand-in for the SendBird chat SDK (not served by Maven Central): the SDK's log, written to the Android log under the tag "SendBird".
 */
public final class Logger {

    private static final String TAG = "SendBird";

    private Logger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
