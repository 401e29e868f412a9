package com.cyvavik.umovandroid.service.gps;

import android.content.Context;
import android.location.Location;

import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.TaskGPSExecutionService;
import com.cyvavik.umovandroid.service.TraveledDistanceService;
import com.cyvavik.umovandroid.util.ValidateUtils;

/**
 * Source of the positions of the GPS tracking. A subclass asks the device for updates; each
 * position it gets goes to onTrackedLocation, which keeps it as a tracking geo position (sent to
 * the GPS server), on the agent, in the traveled distance, and checks the execution radius of the
 * tasks.
 */
public abstract class GpsTrackingProvider {

	/**
	 * Geo positions of the tracking carry this action; activity captures carry 3.
	 */
	public static final int TRACKING_ACTION = 1;

	private final Context context;
	/**
	 * Last position saved as a tracking geo position; the minimal distance is measured from it. It
	 * lives only in this object, so a new provider starts with none.
	 */
	private Location lastKeptLocation;

	protected GpsTrackingProvider(Context context) {
		this.context = context;
	}

	protected Context getContext() {
		return context;
	}

	public abstract void startUpdates(GpsTrackingParameters gpsTrackingParameters);

	public abstract void removeUpdates();

	/**
	 * A position is kept when the agent may be tracked now, when it is precise enough and far
	 * enough from the last one kept.
	 */
	protected void onTrackedLocation(Location location, GpsTrackingParameters gpsTrackingParameters) {
		if (location == null) {
			return;
		}

		// The system parameters are read again for every position, so a change there applies
		// without restarting the updates.
		SystemParameters systemParameters = new SystemParametersService(context).getSystemParameters();
		AgentService agentService = new AgentService(context);
		if (systemParameters == null || !agentService.agentCanGetGeocoordinatesFromTracking(systemParameters)) {
			return;
		}

		// A precision of 0 or less accepts every position. Example: precision 20 accepts an
		// accuracy of 19.6 m (rounded 20) and rejects 20.5 m (rounded 21).
		boolean hasAccuracyMinimal = gpsTrackingParameters.getMinimalCoordinatePrecision() <= 0
				|| Math.round(location.getAccuracy()) <= gpsTrackingParameters.getMinimalCoordinatePrecision();

		// Too close a position is dropped entirely, before the precision is considered: it does
		// not even update the agent's last coordinates.
		if (lastKeptLocation != null && gpsTrackingParameters.getMinimalDistanceBetweenTwoCoordinates() > 0
				&& location.distanceTo(lastKeptLocation) < gpsTrackingParameters.getMinimalDistanceBetweenTwoCoordinates()) {
			return;
		}

		GeoPositionHistorical geoPositionHistorical = null;
		if (hasAccuracyMinimal) {
			geoPositionHistorical = saveTrackingGeoPosition(location);
			lastKeptLocation = location;
		}

		// Imprecise positions still update the agent; only precise ones are saved, become
		// lastKeptLocation and count in the traveled distance.
		agentService.updateLastCapturedGeocoordinatesOnAgent(location);

		if (geoPositionHistorical != null) {
			// Only saved positions get here, so hasAccuracyMinimal is always true at this call.
			TraveledDistanceService.getInstance(context).onGetGeocoordinatesFromTracking(geoPositionHistorical, hasAccuracyMinimal);
		}

		// An imprecise position checks the execution radius only when the feature toggle says to
		// ignore tracking precision there.
		boolean radiusCheckAllowed = hasAccuracyMinimal
				|| new FeatureToggleService(context).getFeatureToggle().isIgnoreTrackingGpsPrecisionOnExecutionRadius();
		if (radiusCheckAllowed && new ActivityTaskService(context).hasActivityTaskWithAutomaticExecution()) {
			new TaskGPSExecutionService(context).checkTasksExecutionRadius(location.getLatitude(), location.getLongitude());
		}
	}

	private GeoPositionHistorical saveTrackingGeoPosition(Location location) {
		PhoneParametersService phoneParametersService = new PhoneParametersService(context);
		boolean mockLocation = ValidateUtils.INSTANCE.isUsingMockLocation(location, phoneParametersService);

		GeoPositionHistorical geoPositionHistorical = new GeoPositionHistorical();
		// Each tracked position is a capture of its own (records of one capture share identifier
		// and action, and only the first of them is sent), identified as activity executions are.
		geoPositionHistorical.setIdentifier(String.valueOf(System.currentTimeMillis()));
		geoPositionHistorical.setAction(TRACKING_ACTION);
		geoPositionHistorical.setLatitude(location.getLatitude());
		geoPositionHistorical.setLongitude(location.getLongitude());
		geoPositionHistorical.setObservation("");
		// A mock location is stored with the provider "Fake GPS" instead of the device's provider
		// name.
		geoPositionHistorical.setProvider(mockLocation ? "Fake GPS" : location.getProvider());
		geoPositionHistorical.setHasGPS(phoneParametersService.hasGPS() ? 1 : 0);
		geoPositionHistorical.setGpsEnabled(phoneParametersService.isGPSEnabled() ? 1 : 0);
		geoPositionHistorical.setNetworkEnabled(phoneParametersService.isNetworkEnabled() ? 1 : 0);
		geoPositionHistorical.setPrecision(Math.round(location.getAccuracy()));
		geoPositionHistorical.setGeocoordinateValid(1);
		// A tracking position belongs to no activity, so it can be sent at once.
		geoPositionHistorical.setOnGoing(false);
		geoPositionHistorical.setActivityComplete(true);
		geoPositionHistorical.setActivitySynchronized(true);

		new GeoPositionHistoricalService(context).createAndUpdateDateAndHour(geoPositionHistorical);
		return geoPositionHistorical;
	}
}
