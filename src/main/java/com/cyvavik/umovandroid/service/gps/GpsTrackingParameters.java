/*
 * Holds the tracking settings read once from SystemParameters when the object is built. Every
 * field is final, so changed system parameters need a new instance. With null parameters, every
 * number is 0 and both flags are false.
 */
package com.cyvavik.umovandroid.service.gps;

import com.cyvavik.umovandroid.model.SystemParameters;

/**
 * How the agent's position is tracked, as the system parameters set it: every so many seconds
 * and/or meters, with the minimal precision and the minimal distance between two kept positions.
 */
public class GpsTrackingParameters {

	private final boolean gpsTrackingActivated;
	private final int timeIntervalInSeconds;
	private final int distanceIntervalInMeters;
	private final int minimalCoordinatePrecision;
	private final int minimalDistanceBetweenTwoCoordinates;
	private final int nativeCaptureAccuracy;
	private final boolean usesGooglePlayServices;

	/**
	 * With no parameters (or no agent) tracking is off.
	 */
	public GpsTrackingParameters(SystemParameters systemParameters, boolean agentOnApp) {
		// Tracking is on only when parameters exist, an agent is on the app, and the environment
		// has GPS tracking.
		this.gpsTrackingActivated = systemParameters != null && agentOnApp && systemParameters.environmentHasGpsTracking();
		this.timeIntervalInSeconds = systemParameters != null ? systemParameters.getGpsTrackingTimeInterval() : 0;
		this.distanceIntervalInMeters = systemParameters != null ? systemParameters.getGpsTrackingDistanceInterval() : 0;
		this.minimalCoordinatePrecision = systemParameters != null ? systemParameters.getGpsTrackingMinimalCoordinatePrecision() : 0;
		this.minimalDistanceBetweenTwoCoordinates = systemParameters != null ? systemParameters.getGpsTrackingMinimalDistanceBetweenTwoCoordinates() : 0;
		this.nativeCaptureAccuracy = systemParameters != null ? systemParameters.getGpsTrackingNativeCaptureAccuracy() : 0;
		// This flag alone does not choose the Google provider; the factory also asks GPSUtils
		// before using it.
		this.usesGooglePlayServices = systemParameters != null && systemParameters.isGpsTrackingUsesGooglePlayService();
	}

	public boolean thereIsGpsTrackingActivated() {
		return gpsTrackingActivated;
	}

	public int getTimeIntervalInSeconds() {
		return timeIntervalInSeconds;
	}

	public long getTimeIntervalInMillis() {
		// Converts seconds to milliseconds and turns negatives into 0, so 30 gives 30000 and -10
		// gives 0; 1000L keeps the product in long arithmetic.
		return Math.max(timeIntervalInSeconds, 0) * 1000L;
	}

	/**
	 * May be negative, as stored; both providers clamp it to 0 before requesting updates.
	 */
	public int getDistanceIntervalInMeters() {
		return distanceIntervalInMeters;
	}

	public int getMinimalCoordinatePrecision() {
		return minimalCoordinatePrecision;
	}

	public int getMinimalDistanceBetweenTwoCoordinates() {
		return minimalDistanceBetweenTwoCoordinates;
	}

	public int getNativeCaptureAccuracy() {
		return nativeCaptureAccuracy;
	}

	public boolean isUsesGooglePlayServices() {
		return usesGooglePlayServices;
	}
}
