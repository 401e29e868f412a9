package com.cyvavik.umovandroid.view.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.view.drawable.ActivityBackground;

/**
 * The background drawn behind every screen, built once from the custom theme and shared; it is
 * released when the theme data is cleared, so the next screen builds it again.
 */
public class CustomActivityBackground {

    /**
     * One background per process until releaseInstance clears it.
     */
    private static CustomActivityBackground instance;

    private final Drawable background;

    private CustomActivityBackground(Context context) {
        this.background = new ActivityBackground(context, new CustomThemeService(context).getCustomTheme());
    }

    /**
     * Only the first caller's context builds the drawable. Later calls get the same drawable
     * whatever context they pass.
     */
    public static synchronized CustomActivityBackground getInstance(Context context) {
        if (instance == null) {
            instance = new CustomActivityBackground(context);
        }
        return instance;
    }

    public static synchronized void releaseInstance() {
        instance = null;
    }

    /**
     * Every screen gets this same Drawable object, not a copy of it.
     */
    public Drawable getBackground() {
        return background;
    }
}
