package com.cyvavik.umovandroid.service.gps;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.androidservice.GpsTrackingService;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.GPSUtils;
import com.cyvavik.umovandroid.util.UMovUtils;

/**
 * Runs the GPS tracking: reads its parameters, starts or stops GpsTrackingService accordingly,
 * and hands the service the provider (Google Play services or the native location manager) that
 * the parameters ask for.
 */
public class GpsTrackingProviderFactory {

	private static GpsTrackingProviderFactory instance;

	private Context context;
	private GpsTrackingParameters gpsTrackingParameters;

	private GpsTrackingProviderFactory() {
	}

	public static synchronized GpsTrackingProviderFactory getInstance() {
		if (instance == null) {
			instance = new GpsTrackingProviderFactory();
		}
		return instance;
	}

	/**
	 * Forgets the parameters, so the next use reads them again (after the data was cleared).
	 */
	public static synchronized void releaseInstance() {
		instance = null;
	}

	public synchronized void loadGpsTrackingParameters(Context context) {
		// The application context is kept, since this singleton outlives activities and services.
		this.context = context.getApplicationContext();
		this.gpsTrackingParameters = new GpsTrackingParameters(
				new SystemParametersService(this.context).getSystemParameters(),
				new AgentService(this.context).thereIsAgentOnApp());
	}

	public synchronized GpsTrackingParameters getGpsTrackingParameters() {
		if (gpsTrackingParameters == null) {
			// With no load since the last release, the parameters are read through the
			// application.
			loadGpsTrackingParameters(context != null ? context : UMovApplication.getInstance());
		}
		return gpsTrackingParameters;
	}

	/**
	 * The provider for the tracking service, or null when tracking is off.
	 */
	public synchronized GpsTrackingProvider getGpsTrackingProvider() {
		GpsTrackingParameters parameters = getGpsTrackingParameters();
		if (!parameters.thereIsGpsTrackingActivated()) {
			return null;
		}
		// Google Play services is used only when both the parameters and GPSUtils ask for it;
		// otherwise the native location manager.
		if (parameters.isUsesGooglePlayServices() && new GPSUtils(context).mustGetGeocoordinatesOnTrackingFromGooglePlayServices()) {
			return new GooglePlayServicesGpsTrackingProvider(context);
		}
		return new NativeGpsTrackingProvider(context);
	}

	private static boolean hasLocationPermission(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Starts the tracking service (again, so it takes the current parameters) when tracking is on
	 * and the app may read the location; stops it otherwise.
	 */
	public void manageGpsTrackingService(Context context) {
		loadGpsTrackingParameters(context);

		// Always stopped first, so a running service restarts and reads the new parameters; with
		// tracking off or no permission it stays stopped.
		stopGpsTrackingService(context);

		if (getGpsTrackingParameters().thereIsGpsTrackingActivated() && hasLocationPermission(context)) {
			Intent intent = new Intent(context, GpsTrackingService.class);
			// From Android O a background app must start the service with startForegroundService,
			// and the service must then call startForeground within a few seconds.
			if (UMovUtils.isOreoOrHigherVersion()) {
				context.startForegroundService(intent);
			} else {
				context.startService(intent);
			}
		}
	}

	public void stopGpsTrackingService(Context context) {
		context.stopService(new Intent(context, GpsTrackingService.class));
	}
}
