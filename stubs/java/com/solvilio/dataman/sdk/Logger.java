package com.solvilio.dataman.sdk;

import android.util.Log;

/**
 * Stand-in for the part of the Solvilio DataMan SDK that its vendored sources call and do not hold (the SDK is not served by any registry): the transport's log, written to the Android log while CameraConnector.logEnabled is set.
 */
public class Logger {

    public boolean isEnabled() {
        return CameraConnector.logEnabled;
    }

    public void log(String tag, String message) {
        Log.d(tag, message);
    }
}
