/*
 * Captures one geographic position for an activity and reports the outcome through the callback.
 * getGeocoordinate either reuses the agent's stored coordinates while they are still fresh, or
 * captures anew through Google Play Services or the native LocationManager. The native path
 * registers this object as a listener on the main looper, on one best provider or on GPS and
 * network together, and arms a timeout timer. A fix, the timeout or a registration failure ends
 * the capture through stopRequestGeoPositionAndCancelTimer, releasing updates and timer before the
 * callback fires.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.googlePlayServices.GettingGeocoordinateFromGooglePlayServices;
import com.cyvavik.umovandroid.util.GPSUtils;
import com.cyvavik.umovandroid.util.UMovUtils;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.util.Timer;
import java.util.TimerTask;

public class GettingGeocoordinate implements LocationListener {
    private final int timeOutGpsInMillis;
    private final AgentService agentService;
    private final Activity activity;
    private final PhoneParametersService phoneParametersService;
    private final GPSUtils gpsUtils;
    private final UMovUtils umovUtils;
    private final SystemParameters systemParameters;
    private final GeocoordinateCaptureCallback callback;
    /**
     * The timer and location manager are replaced on each native capture and released by
     * stopRequestGeoPositionAndCancelTimer.
     */
    private Timer timer;
    private LocationManager locationManager;

    public GettingGeocoordinate(Activity activity, final GeocoordinateCaptureCallback callback) {
        this.activity = activity;
        this.callback = callback;
        this.systemParameters = new SystemParametersService(activity).getSystemParameters();

        // The parameter is in seconds, so 30 gives 30000 ms; 0 or less means startTimer schedules
        // no timeout.
        timeOutGpsInMillis = systemParameters.getTimeOutGps() * 1000;

        phoneParametersService = new PhoneParametersService(activity);

        agentService = new AgentService(activity);
        umovUtils = new UMovUtils(activity);
        gpsUtils = new GPSUtils(activity);
    }

    private void getGeocoordinatesWithHighAccuracy() {
        gpsUtils.setLocationManager(locationManager);

        final String bestProviderForHighAccuracy = gpsUtils.getBestProviderForHighAccuracy();

        // With no suitable provider, the capture ends with an error straight away.
        if (TextUtils.isEmpty(bestProviderForHighAccuracy)) {
            onCaptureError();
        } else {
            // requestLocationUpdates without a Looper argument delivers on the calling thread's
            // looper, so registration is done on the main thread, either directly or by posting
            // there.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                loadGeocoordinatesWithHighAccuracy(bestProviderForHighAccuracy);
            } else {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        loadGeocoordinatesWithHighAccuracy(bestProviderForHighAccuracy);
                    }
                });
            }
        }
    }

    private void getGeocoordinatesWithoutHighAccuracy() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            loadGeocoordinatesWithoutHighAccuracy();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadGeocoordinatesWithoutHighAccuracy();
                }
            });
        }
    }

    private boolean hasCoordinates(Location location) {
        if (location == null) {
            return false;
        } else {
            // A zero in either coordinate counts as no fix: latitude 0 with longitude 10 returns
            // false, and the capture fails.
            return location.getLatitude() != 0 && location.getLongitude() != 0;
        }
    }

    private void loadGeocoordinatesWithHighAccuracy(String bestProvider) {
        try {
            // Zero minimum time and distance ask for fixes as soon as they come, and the first one
            // ends the capture.
            locationManager.requestLocationUpdates(bestProvider, 0, 0, GettingGeocoordinate.this);
        } catch (SecurityException e) {
            e.printStackTrace();
            onCaptureError();
        }
    }

    private void loadGeocoordinatesWithoutHighAccuracy() {
        try {
            // Both providers feed the same listener, so whichever reports first decides the
            // result, and removeUpdates(this) later drops both registrations.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, GettingGeocoordinate.this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, GettingGeocoordinate.this);
        } catch (SecurityException e) {
            e.printStackTrace();
            onCaptureError();
        }
    }

    private boolean mustGetGeocoordinates(boolean useLastCapturedGeocoordinates) {
        if (useLastCapturedGeocoordinates) {
            Agent agent = agentService.getCurrentAgent();

            // Asks for a new capture only when the stored capture time is older than the
            // configured time to live in minutes.
            return umovUtils.isExpiredDateAndTime(agent.getLastDateAndTimeGeocoordinatesCapture(), systemParameters.getLastGecoordinatesTimeToLiveInMinutes());
        } else {
            return true;
        }
    }

    private void onCaptureError() {
        stopRequestGeoPositionAndCancelTimer();
        callback.onCaptureError();
    }

    private void onCaptureOutOfPrecision() {
        stopRequestGeoPositionAndCancelTimer();
        callback.onCaptureOutOfPrecision();
    }

    private void onCaptureProgress() {
        callback.onCaptureProgress();
    }

    private void onCaptureSuccess(Location location) {
        stopRequestGeoPositionAndCancelTimer();

        // A mocked location is reported as fake GPS and is not saved on the agent.
        if (ValidateUtils.INSTANCE.isUsingMockLocation(location, phoneParametersService)) {
            callback.onCaptureUsingFakeGps();
        } else {
            agentService.updateLastCapturedGeocoordinatesOnAgent(location);
            callback.onCaptureSuccess(location);
        }
    }

    private void startLocationUpdates(boolean highAccuracy) {
        onCaptureProgress();

        // The timer exists before registration so an immediate error can cancel it; startTimer
        // then meets a cancelled timer and handles it.
        timer = new Timer();
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        if (highAccuracy) {
            getGeocoordinatesWithHighAccuracy();
        } else {
            getGeocoordinatesWithoutHighAccuracy();
        }

        startTimer();
    }

    private void startTimer() {
        if (timeOutGpsInMillis > 0) {
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread: if no fix arrived in time, updates are removed and
                    // an error is reported.
                    onCaptureError();
                }
            };
            try {
                timer.schedule(timerTask, timeOutGpsInMillis);
            } catch (IllegalStateException e) {
                // The capture already ended and cancelled the timer, so no timeout is needed.
            }
        }
    }

    public void getGeocoordinate(boolean useLastCapturedGeocoordinates) {
        if (mustGetGeocoordinates(useLastCapturedGeocoordinates)) {
            if (gpsUtils.mustGetGeocoordinatesOnExecutionFromGooglePlayServices()) {
                loadGeocoordinatesFromGooglePlayServices();
            } else {
                loadGeocoordinatesFromAndroidNativeApi();
            }
        } else {
            Agent agent = agentService.getCurrentAgent();

            // Rebuilds a Location from the agent's stored latitude and longitude strings and
            // reports it as a success, without the precision or mock checks and without updating
            // the agent.
            Location location = new Location("");
            location.setLatitude(Double.parseDouble(agent.getLastCapturedLatitude()));
            location.setLongitude(Double.parseDouble(agent.getLastCapturedLongitude()));

            callback.onCaptureSuccess(location);
        }
    }

    public void loadGeocoordinatesFromAndroidNativeApi() {
        // A setting of 0 uses the single best high-accuracy provider; any other value listens on
        // GPS and network together.
        if (systemParameters.getGpsExecutionNativeCaptureAccuracy() == 0) {
            startLocationUpdates(true);
        } else {
            startLocationUpdates(false);
        }
    }

    public void loadGeocoordinatesFromGooglePlayServices() {
        // Results from Google Play Services go through this class's handlers, so cleanup, the mock
        // check and the agent update apply to them too. A fake-GPS report from that source is
        // ignored.
        new GettingGeocoordinateFromGooglePlayServices(activity, new GeocoordinateCaptureCallback() {
            @Override
            public void onCaptureError() {
                GettingGeocoordinate.this.onCaptureError();
            }

            @Override
            public void onCaptureOutOfPrecision() {
                GettingGeocoordinate.this.onCaptureOutOfPrecision();
            }

            @Override
            public void onCaptureProgress() {
                GettingGeocoordinate.this.onCaptureProgress();
            }

            @Override
            public void onCaptureSuccess(final Location location) {
                GettingGeocoordinate.this.onCaptureSuccess(location);
            }

            @Override
            public void onCaptureUsingFakeGps() {
                //Ignore
            }
        }, gpsUtils).loadGeocoordinates();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (hasCoordinates(location)) {
            // A fix outside the configured minimal precision ends the capture as out of precision
            // rather than as a success.
            if (gpsUtils.geocoordinateOutOfMinimalPrecisionOnExecution(location)) {
                onCaptureOutOfPrecision();
            } else {
                onCaptureSuccess(location);
            }
        } else {
            onCaptureError();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        //Ignore
    }

    @Override
    public void onProviderEnabled(String provider) {
        //Ignore
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        //Ignore
    }

    public void stopRequestGeoPositionAndCancelTimer() {
        // The null checks let this run before any native capture has set up the manager or the
        // timer, and a repeated Timer.cancel has no effect.
        if (locationManager != null) {
            try {
                locationManager.removeUpdates(this);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        if (timer != null) {
            timer.cancel();
        }
    }
}
