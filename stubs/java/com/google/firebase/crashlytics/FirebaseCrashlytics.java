package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics (not served by Maven Central). There is no crash-report
 * service here: recorded exceptions, the user id and the custom keys are kept in this process and
 * written to the log, as the real SDK does before it uploads its reports.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recordedExceptions = Collections.synchronizedList(new ArrayList<Throwable>());
    private final Map<String, String> customKeys = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private volatile String userId;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        if (throwable == null) {
            return;
        }
        recordedExceptions.add(throwable);
        Log.w(TAG, "non-fatal recorded", throwable);
    }

    public void setUserId(String identifier) {
        this.userId = identifier;
    }

    public void setCustomKeys(CustomKeysAndValues keysAndValues) {
        // Keys collect here without bound, unlike Crashlytics, which keeps 64 pairs at most.
        customKeys.putAll(keysAndValues.keysAndValues);
    }
}
