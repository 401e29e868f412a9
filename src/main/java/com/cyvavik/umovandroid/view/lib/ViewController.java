package com.cyvavik.umovandroid.view.lib;

import android.app.Activity;

/**
 * Keeps the screen that is in front; each screen registers itself when it resumes.
 */
public class ViewController {

    /**
     * Static: it holds the last screen registered until another replaces it, and it is null before
     * any screen registers.
     */
    private static Activity currentActivity;

    private ViewController() {
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }
}
