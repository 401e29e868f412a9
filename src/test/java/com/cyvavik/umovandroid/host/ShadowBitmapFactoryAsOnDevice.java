package com.cyvavik.umovandroid.host;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;

/**
 * BitmapFactory as on a device: decoding a resource id that names no resource gives null (the
 * device's BitmapFactory.decodeResource swallows the error), where Robolectric's shadow throws.
 * For the tests whose path decodes such an id: {@code @Config(shadows = ShadowBitmapFactoryAsOnDevice.class)}.
 */
@Implements(BitmapFactory.class)
public class ShadowBitmapFactoryAsOnDevice extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        try {
            // Only a missing resource turns into null; any other error from Robolectric's decoding
            // still propagates.
            return ShadowBitmapFactory.decodeResource(res, id, options);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
