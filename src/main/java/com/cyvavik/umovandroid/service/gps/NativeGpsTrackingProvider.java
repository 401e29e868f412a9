/*
 * Subscribes to Android's LocationManager on a handler thread of its own and passes each location
 * to onTrackedLocation. startUpdates first removes any earlier listener and thread, so a second
 * call replaces the subscription. The provider is picked from the configured native capture
 * accuracy, falling back to GPS. Both public methods are synchronized, so the listener and thread
 * fields change under one lock.
 */
package com.cyvavik.umovandroid.service.gps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.HandlerThread;

/**
 * Tracking through Android's location manager, on the provider that fits the configured
 * accuracy.
 */
public class NativeGpsTrackingProvider extends GpsTrackingProvider {

	private final LocationManager locationManager;
	private HandlerThread handlerThread;
	private LocationListener locationListener;

	public NativeGpsTrackingProvider(Context context) {
		super(context);
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private String getProvider(GpsTrackingParameters gpsTrackingParameters) {
		Criteria criteria = new Criteria();
		int accuracy = gpsTrackingParameters.getNativeCaptureAccuracy();
		// Only the coarse constant asks for coarse accuracy; any other value, including 0 from
		// missing parameters, asks for fine.
		criteria.setAccuracy(accuracy == Criteria.ACCURACY_COARSE ? Criteria.ACCURACY_COARSE : Criteria.ACCURACY_FINE);
		// Passing true limits the choice to enabled providers; when none is enabled, the GPS
		// provider name is used anyway.
		String provider = locationManager.getBestProvider(criteria, true);
		return provider != null ? provider : LocationManager.GPS_PROVIDER;
	}

	@SuppressLint("MissingPermission")
	@Override
	public synchronized void startUpdates(final GpsTrackingParameters gpsTrackingParameters) {
		removeUpdates();

		handlerThread = new HandlerThread("GpsTracking");
		handlerThread.start();

		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				onTrackedLocation(location, gpsTrackingParameters);
			}

			// Status and enable/disable events are ignored; a disabled provider simply stops
			// sending locations.
			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};

		try {
			// minTime is in milliseconds and minDistance in meters, with a negative distance
			// clamped to 0; callbacks arrive on the handler thread's looper.
			locationManager.requestLocationUpdates(getProvider(gpsTrackingParameters),
					gpsTrackingParameters.getTimeIntervalInMillis(),
					Math.max(gpsTrackingParameters.getDistanceIntervalInMeters(), 0),
					locationListener, handlerThread.getLooper());
		} catch (SecurityException e) {
			// Location permission was taken away: nothing is tracked until it is given back.
			removeUpdates();
		}
	}

	@Override
	public synchronized void removeUpdates() {
		if (locationListener != null) {
			locationManager.removeUpdates(locationListener);
			locationListener = null;
		}
		if (handlerThread != null) {
			// quitSafely lets the messages already due be handled before the looper ends.
			handlerThread.quitSafely();
			handlerThread = null;
		}
	}
}
