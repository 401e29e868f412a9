/*
 * Asks the fused location provider for one high-accuracy fix and reports the outcome through the
 * capture callback. loadGeocoordinates always signals progress first, then checks location
 * permissions. When both are granted, it builds a LocationRequest, registers a callback from the
 * main looper, and the callback sorts the first result into error, out-of-precision or success
 * before unregistering itself. The locationCallback field links registration and removal, and a
 * new call replaces it.
 */
package com.cyvavik.umovandroid.service.googlePlayServices;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.cyvavik.umovandroid.component.GeocoordinateCaptureCallback;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.util.GPSUtils;

public class GettingGeocoordinateFromGooglePlayServices {

    private final GeocoordinateCaptureCallback captureCallback;
    /**
     * Kept as a field so the anonymous callback can pass itself to removeLocationUpdates; each
     * loadGeocoordinates call overwrites it.
     */
    private LocationCallback locationCallback;
    private final Context context;
    private final GPSUtils gpsUtils;

    public GettingGeocoordinateFromGooglePlayServices(Context context, GeocoordinateCaptureCallback captureCallback, GPSUtils gpsUtils){
        this.context = context;
        this.captureCallback = captureCallback;
        this.gpsUtils = gpsUtils;
    }

    public void loadGeocoordinates() {

        this.captureCallback.onCaptureProgress();

        // Both fine and coarse permission are required; without them the method reports a capture
        // error after the progress callback.
        if (
                ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            final FusedLocationProviderClient client = LocationServices.getFusedLocationProviderClient(this.context);

            final LocationRequest request;

            // The feature toggle chooses between the deprecated constructor and the factory
            // method; either way the request gets the same priority below.
            if (new FeatureToggleService(this.context).getFeatureToggle().isUseDeprecatedLocationRequestConstructor()) {
                request = new LocationRequest();
            } else {
                request = LocationRequest.create();
            }

            request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            this.locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    // A null result, or one with no last location, is reported as a capture error
                    // and not passed to the precision check.
                    if (locationResult == null || locationResult.getLastLocation() == null) {
                        captureCallback.onCaptureError();
                    } else {
                        // A fix that gpsUtils judges too imprecise is reported as out of precision
                        // instead of success.
                        if (gpsUtils.geocoordinateOutOfMinimalPrecisionOnExecution(locationResult.getLastLocation())) {
                            captureCallback.onCaptureOutOfPrecision();
                        } else {
                            captureCallback.onCaptureSuccess(locationResult.getLastLocation());
                        }
                    }
                    // Updates are removed after the first delivery, whatever its outcome, so each
                    // call yields at most one result.
                    client.removeLocationUpdates(locationCallback);
                }
            };

            Handler handler = new Handler(Looper.getMainLooper());

            // Because the registration runs in a post to the main looper, Looper.myLooper() there
            // is the main looper, so results arrive on the main thread whatever thread called
            // loadGeocoordinates.
            handler.post(new Runnable() {
                @SuppressLint("MissingPermission")
                @Override
                public void run() {
                    try {
                        client.requestLocationUpdates(request, locationCallback, Looper.myLooper());
                    } catch (SecurityException ignored) {
                    }
                }
            });
        } else {
            this.captureCallback.onCaptureError();
        }
    }

}
