/*
 * Subscribes to the fused location provider at high accuracy and passes every location it delivers
 * to onTrackedLocation, on a handler thread of its own. startUpdates first tears down any earlier
 * request, so calling it again with new parameters replaces the old subscription instead of adding
 * one. startUpdates and removeUpdates are synchronized, so the callback and thread fields are
 * swapped under one lock. Two feature toggles pick the LocationRequest constructor and whether the
 * fastest interval is held to the tracking interval.
 */
package com.cyvavik.umovandroid.service.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.os.HandlerThread;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.cyvavik.umovandroid.service.FeatureToggleService;

/**
 * Tracking through the fused location provider of Google Play services.
 */
public class GooglePlayServicesGpsTrackingProvider extends GpsTrackingProvider {

	private final FusedLocationProviderClient client;
	private HandlerThread handlerThread;
	private LocationCallback locationCallback;

	public GooglePlayServicesGpsTrackingProvider(Context context) {
		super(context);
		this.client = LocationServices.getFusedLocationProviderClient(context);
	}

	@SuppressLint("MissingPermission")
	@Override
	public synchronized void startUpdates(final GpsTrackingParameters gpsTrackingParameters) {
		// Clearing first keeps at most one callback and one handler thread alive for this
		// provider.
		removeUpdates();

		LocationRequest request = new FeatureToggleService(getContext()).getFeatureToggle().isUseDeprecatedLocationRequestConstructor()
				? new LocationRequest() : LocationRequest.create();
		request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		request.setInterval(gpsTrackingParameters.getTimeIntervalInMillis());
		if (new FeatureToggleService(getContext()).getFeatureToggle().isEnableFastestIntervalOnGooglePlayServicesGpsTracking()) {
			// Caps delivery at the tracking interval; without it the fused provider may hand over
			// locations faster when other apps ask for them.
			request.setFastestInterval(gpsTrackingParameters.getTimeIntervalInMillis());
		}
		// A negative distance is clamped to 0, which turns the displacement filter off (for
		// example -5 becomes 0).
		request.setSmallestDisplacement(Math.max(gpsTrackingParameters.getDistanceIntervalInMeters(), 0));

		handlerThread = new HandlerThread("GpsTracking");
		handlerThread.start();

		locationCallback = new LocationCallback() {
			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult != null) {
					for (Location location : locationResult.getLocations()) {
						onTrackedLocation(location, gpsTrackingParameters);
					}
				}
			}
		};

		try {
			// The callback runs on the handler thread's looper, so location handling stays off the
			// main thread.
			client.requestLocationUpdates(request, locationCallback, handlerThread.getLooper());
		} catch (SecurityException e) {
			// Location permission was taken away: nothing is tracked until it is given back.
			removeUpdates();
		}
	}

	@Override
	public synchronized void removeUpdates() {
		if (locationCallback != null) {
			client.removeLocationUpdates(locationCallback);
			locationCallback = null;
		}
		if (handlerThread != null) {
			// quitSafely still delivers the messages already due before the looper stops.
			handlerThread.quitSafely();
			handlerThread = null;
		}
	}
}
