package com.cyvavik.umovandroid.util;

import android.os.Environment;
import android.os.StatFs;

import java.util.Locale;

/**
 * Space of the external storage, where the app keeps its media: total and free in gigabytes (two
 * decimals, as shown on the tests screen) and the percentage in use, which decides when old media
 * are cleaned.
 */
public class ExternalStorageAnalyzer {

    private static final double BYTES_IN_GB = 1024d * 1024d * 1024d;

    private StatFs getStatFs() {
        // A new StatFs on each call, so the figures are current.
        return new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    private long getExternalTotalSpace() {
        return getStatFs().getTotalBytes();
    }

    private long getExternalAvailableSpace() {
        return getStatFs().getAvailableBytes();
    }

    public String getExternalTotalSpaceInGB() {
        // Default locale, so the decimal separator follows the device, as in "12,50 GB".
        return String.format(Locale.getDefault(), "%.2f GB", getExternalTotalSpace() / BYTES_IN_GB);
    }

    public String getExternalAvailableSpaceInGB() {
        return String.format(Locale.getDefault(), "%.2f GB", getExternalAvailableSpace() / BYTES_IN_GB);
    }

    /**
     * 0 when the total is unknown.
     */
    public int getExternalUsagePercentage() {
        long total = getExternalTotalSpace();
        if (total <= 0) {
            return 0;
        }
        // Long arithmetic, multiplied by 100 before dividing and truncated: 64 GB total with 16 GB
        // free gives 75.
        return (int) ((total - getExternalAvailableSpace()) * 100 / total);
    }
}
