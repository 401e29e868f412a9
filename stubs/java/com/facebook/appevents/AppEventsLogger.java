package com.facebook.appevents;

import android.app.Application;

/**
 * Stand-in for the Facebook SDK's AppEventsLogger (facebook-core). The served facebook-core
 * throws from activateApp unless the SDK was initialized with a Facebook application id, and once
 * initialized it posts install and app events to Facebook's servers, which are not reachable
 * from here. This stand-in only remembers that the application was activated.
 */
public class AppEventsLogger {

    private static Application activatedApplication;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApplication = application;
    }
}
