/*
 * Decides how the app obtains location fixes: it checks a fix's accuracy against a configured
 * limit, picks a high-accuracy location provider, and tells whether execution or tracking should
 * use Google Play services. The system parameters are loaded once in the constructor, and every
 * later check reads that same snapshot. Choosing a provider depends on a LocationManager, which
 * the one-argument constructor leaves null, so setLocationManager has to be called before
 * getBestProviderForHighAccuracy.
 */
package com.cyvavik.umovandroid.util;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;

import com.google.android.gms.common.GoogleApiAvailability;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.SystemParametersService;

public class GPSUtils {

    private Context context;
    private SystemParameters systemParameters;
    private LocationManager locationManager;

    public GPSUtils(Context context) {
        this(context, null);
    }

    public GPSUtils(Context context, LocationManager locationManager) {
        this.context = context;
        // Read once here; changes to the stored parameters after construction are not seen by this
        // instance.
        this.systemParameters = new SystemParametersService(context).getSystemParameters();
        this.locationManager = locationManager;
    }

    /**
     * Rounds the accuracy radius to whole meters first. For example, 12.6 becomes 13, which
     * exceeds a limit of 10 and returns true. A limit of zero or below turns the check off.
     */
    public boolean geocoordinateOutOfMinimalPrecisionOnExecution(Location location) {
        long estimatedAccuracy = Math.round(location.getAccuracy());
        int executionMinimalCoordinatePrecision = this.systemParameters.getGpsExecutionMinimalCoordinatePrecision();

        if (executionMinimalCoordinatePrecision > 0 && estimatedAccuracy > executionMinimalCoordinatePrecision) {
            return true;
        } else {
            return false;
        }
    }

    public String getBestProviderForHighAccuracy() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_HIGH);
        // Only enabled providers are considered; when no name comes back, the GPS provider name is
        // returned even if that provider is off.
        String provider = this.locationManager.getBestProvider(criteria, true);
        if (TextUtils.isEmpty(provider)) {
            provider = LocationManager.GPS_PROVIDER;
        }
        return provider;
    }

    public boolean isGooglePlayServicesAvailable() {
        // 0 means the services are available
        boolean isGooglePlayServicesAvailable = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == 0);
        return isGooglePlayServicesAvailable;
    }

    public boolean mustGetGeocoordinatesOnExecutionFromGooglePlayServices() {
        boolean mustGet = (this.systemParameters.isGpsExecutionUsesGooglePlayService() && this.isGooglePlayServicesAvailable());
        return mustGet;
    }

    /**
     * Same rule as the execution check, but it uses the tracking flag and repeats the availability
     * test inline.
     */
    public boolean mustGetGeocoordinatesOnTrackingFromGooglePlayServices() {
        return (this.systemParameters.isGpsTrackingUsesGooglePlayService() && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this.context) == 0);
    }

    public void setLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }
}
