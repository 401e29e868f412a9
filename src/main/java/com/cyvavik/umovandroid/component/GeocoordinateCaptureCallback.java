package com.cyvavik.umovandroid.component;

import android.location.Location;

/**
 * Receives the outcome of one geocoordinate capture (GettingGeocoordinate, or the Google Play
 * services location client): progress while waiting, then success with the location, or one of
 * the failures.
 */
public interface GeocoordinateCaptureCallback {

    void onCaptureError();

    void onCaptureOutOfPrecision();

    void onCaptureProgress();

    /**
     * This is the only outcome that carries a location.
     */
    void onCaptureSuccess(Location location);

    void onCaptureUsingFakeGps();
}
