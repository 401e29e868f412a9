package com.cyvavik.umovandroid.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Drawable of a bitmap decoded at the size it is shown (MultimediaLinksService.getBitmapDrawable).
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    /**
     * The bitmap is drawn at the density of the given resources.
     */
    public RecyclingBitmapDrawable(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
