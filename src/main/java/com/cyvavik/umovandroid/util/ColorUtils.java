package com.cyvavik.umovandroid.util;

import android.graphics.Color;

/**
 * Small changes to ARGB colours.
 */
public class ColorUtils {

    /** Alpha channel value for 40% opacity. */
    public static final int ALPHA_CHANNEL_40_PERCENT = 102;

    /**
     * The colour with its alpha channel replaced (0 transparent to 255 opaque).
     */
    public static int setAlphaChannelToColor(int alpha, int color) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Adds the value to each of red, green and blue, kept within 0 and 255; a negative value
     * darkens. The alpha channel is kept.
     */
    public static int addBrightnessToColor(int brightness, int color) {
        // E.g. brightness 20 on red 250, green 100, blue 0 gives 255, 120, 20.
        return Color.argb(Color.alpha(color),
                clamp(Color.red(color) + brightness),
                clamp(Color.green(color) + brightness),
                clamp(Color.blue(color) + brightness));
    }

    private static int clamp(int channel) {
        // Keeps each channel within 0 to 255, so a large sum cannot spill into the next channel of
        // the packed int.
        return Math.max(0, Math.min(255, channel));
    }
}
