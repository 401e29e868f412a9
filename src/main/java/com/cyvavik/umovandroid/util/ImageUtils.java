package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.io.ByteArrayOutputStream;

/**
 * Decoding and encoding of photos as the system parameters ask: imageSize is the number of
 * megapixels that keeps a photo good enough, so larger photos are decoded scaled down (by powers
 * of two) to about that size unless a big bitmap is asked for; imageQuality is the JPEG quality
 * (1 to 100; any other value keeps full quality).
 */
public class ImageUtils {

    private static final int PIXELS_IN_MEGAPIXEL = 1000000;
    private static final int FULL_QUALITY = 100;

    private static SystemParameters getSystemParameters(Context context) {
        return new SystemParametersService(context).getSystemParameters();
    }

    /**
     * The smallest power of two that brings the image within the pixel limit; no limit (0) keeps
     * the full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options bounds, long maxPixels) {
        // Example: a 4000x3000 photo with imageSize 2 (2,000,000 pixels) tries 1 (12,000,000) and
        // 2 (3,000,000), then stops at 4 (750,000).
        int inSampleSize = 1;
        if (maxPixels > 0) {
            // The long cast makes the product long, so very large images cannot overflow int.
            while ((long) (bounds.outWidth / inSampleSize) * (bounds.outHeight / inSampleSize) > maxPixels) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static long getMaxPixels(Context context) {
        // The cast comes before multiplying, so a large imageSize does not overflow int; imageSize
        // 2 gives 2,000,000.
        return (long) getSystemParameters(context).getImageSize() * PIXELS_IN_MEGAPIXEL;
    }

    public static Bitmap createBitmapFromFile(Context context, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size and allocates no pixels. The second pass decodes with
        // the sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inSampleSize = calculateInSampleSize(options, getMaxPixels(context));
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    /**
     * With isToCreateAnBigBitmap the image is decoded at full size.
     */
    public static Bitmap createBitmapFromBytes(Context context, byte[] data, boolean isToCreateAnBigBitmap) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Skipping the size pass leaves inSampleSize at its default, so every pixel is kept.
        if (!isToCreateAnBigBitmap) {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            options.inSampleSize = calculateInSampleSize(options, getMaxPixels(context));
            options.inJustDecodeBounds = false;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static byte[] convertBitmapToJpeg(Context context, Bitmap bitmap) {
        int quality = getSystemParameters(context).getImageQuality();
        // Qualities out of range, such as an unset 0, give full quality.
        if (quality < 1 || quality > FULL_QUALITY) {
            quality = FULL_QUALITY;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, output);
        return output.toByteArray();
    }
}
