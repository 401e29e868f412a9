/*
 * Base class for a one-shot location capture through Android's LocationManager. requestGeoPosition
 * chooses a provider from system parameters, registers a listener, and schedules a timeout. The
 * first of a fix, a timeout or a cancel goes through finish, which calls at most one of
 * onGetGeocoordinates or onFail. On timeout, high-accuracy mode falls back to the configured
 * provider, and the GPS-then-network mode switches from GPS to network. Otherwise the request ends
 * with an empty location, which counts as a failure. Each instance can be requested only once, and
 * location updates are always registered on the main looper.
 */
package com.cyvavik.umovandroid.geoposition;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.GPSProviderType;
import com.cyvavik.umovandroid.util.GPSUtils;

import java.util.Timer;
import java.util.TimerTask;

public abstract class GeoPositionRequester {

    // Marker meaning that both GPS and network providers are requested at once
    private static final String BOTH_PROVIDER = "BOTH_PROVIDER";

    private final AgentService agentService;
    private final PhoneParametersService phoneParametersService;
    private LocationManager locationManager;
    protected SystemParameters systemParameters;
    protected final Context context;
    private LocationListener locationListener;
    /**
     * Set on the first requestGeoPosition and never cleared, so an instance cannot be restarted.
     */
    private boolean requested = false;
    protected boolean canceled = false;
    private boolean highAccuracy;
    /**
     * True from the start until finish first runs; later finish calls return at once.
     */
    private boolean requestOnGoing = false;
    protected String provider;
    /**
     * A value of zero or less schedules no timer, so the request waits for a fix or a cancel.
     */
    private int timeOutMillis;
    private Timer timer;
    private final GPSUtils gpsUtils;

    public abstract void onCanceled();

    protected abstract void onFail(String message, Throwable fault);

    protected abstract void onGetGeocoordinates(Location location, String providerCaptorGeocoordinates, Integer hasGPS, Integer isGPSEnabled, Integer isNetworkEnabled, String message, long precision);

    protected abstract void onStartRequest();

    public GeoPositionRequester(Context context) {
        this.context = context;
        this.phoneParametersService = new PhoneParametersService(context);
        SystemParametersService systemParametersService = new SystemParametersService(context);
        this.systemParameters = systemParametersService.getSystemParameters();
        this.agentService = new AgentService(context);
        this.gpsUtils = new GPSUtils(context);
    }

    /**
     * A configured accuracy of 0 picks the single best high-accuracy provider. Any other value
     * asks for both providers, which setProvider narrows to those actually enabled.
     */
    private void defineProviderFromSystemParameters(){
        if(systemParameters.getGpsExecutionNativeCaptureAccuracy() == 0) {
            GPSUtils gpsUtils = new GPSUtils(getContext(), locationManager);
            String providerWithHigherAccuracy = gpsUtils.getBestProviderForHighAccuracy();

            setProvider(providerWithHigherAccuracy);
        }else {
            setProvider(BOTH_PROVIDER);
        }
    }

    private void finish(Location location, String providerCaptorGeocoordinates, Integer hasGPS, Integer isGPSEnabled, Integer isNetworkEnabled, String message, long precision) {
        // The fix, timeout and cancel paths can all reach here. This guard lets only the first of
        // them stop updates and report.
        if (!this.requestOnGoing) {
            return;
        }
        this.requestOnGoing = false;
        if (timer != null) {
            timer.cancel();
        }
        try {
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e){

        }
        // new Location("") has latitude and longitude 0, so the timeout, no-provider and cancel
        // paths always take the invalid branch.
        boolean validGeocoordinate = (location.getLatitude() != 0d && location.getLongitude() != 0d );
        // After cancel, neither hook runs; cancel has already called onCanceled.
        if(!canceled){
            if(validGeocoordinate){
                agentService.updateLastCapturedGeocoordinatesOnAgent(location);
                onGetGeocoordinates(location, providerCaptorGeocoordinates, hasGPS, isGPSEnabled, isNetworkEnabled, message, precision);
            } else {
                // An empty message is replaced with the generic localized no-capture text.
                onFail(message.length() == 0 ? LanguageService.getValue(context, "geoCoordinate.cantCaptureWithoutTime") : message, null);
            }
        }
    }

    private void finishByTimeOut(){
        Location location = new Location("");
        String providerCaptorGeocoordinates = "";
        Integer hasGPS = phoneParametersService.hasGPS() ? 1 : 0;
        Integer isGPSEnabled = phoneParametersService.isGPSEnabled() ? 1 : 0;
        Integer isNetworkEnabled = phoneParametersService.isNetworkEnabled() ? 1 : 0;
        // The localized text is formatted with the timeout in milliseconds.
        String message = LanguageService.getValue(context, "geoCoordinate.cantCapture", timeOutMillis);
        long precision = 0;
        finish(location, providerCaptorGeocoordinates, hasGPS, isGPSEnabled, isNetworkEnabled, message, precision);
    }

    private boolean isGpsEnable(){
        return phoneParametersService.hasGPS() && phoneParametersService.isGPSEnabled();
    }

    private boolean isNetworkEnable(){
        return phoneParametersService.isNetworkEnabled();
    }

    /**
     * requestLocationUpdates without a looper argument needs a looper on the calling thread. The
     * timer thread has none, so restarts are posted to the main thread.
     */
    private void postRequestAtMainLooper(){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                startRequestWithCurrentProvider();
            }
        });
    }

    private void setProvider(String provider) {

        // An empty name leaves no provider, and the start step then fails with the no-provider
        // message.
        if (TextUtils.isEmpty(provider)) {
            this.provider = null;
        } else if (provider.equalsIgnoreCase(BOTH_PROVIDER)) {

            // Both the phone settings and LocationManager must report a provider enabled before it
            // counts. For example, with GPS on and network off, the result is GPS_PROVIDER alone.
            boolean gpsEnable = isGpsEnable();
            if (gpsEnable) {
                gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }

            boolean networkEnable = isNetworkEnable();
            if (networkEnable) {
                networkEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            }

            if (gpsEnable && networkEnable) {
                this.provider = BOTH_PROVIDER;
            } else if (gpsEnable) {
                this.provider = LocationManager.GPS_PROVIDER;
            } else if (networkEnable) {
                this.provider = LocationManager.NETWORK_PROVIDER;
            } else {
                this.provider = null;
            }
        } else {
            // A named provider is kept only if LocationManager reports it enabled.
            if (locationManager.isProviderEnabled(provider)) {
                this.provider = provider;
            } else {
                this.provider = null;
            }
        }
    }

    private void startRequestWithCurrentProvider(){
        // This branch does not call onStartRequest, unlike the provider branch below.
        if (highAccuracy) {
            GPSUtils gpsUtils = new GPSUtils(context, locationManager);
            String providerWithHigherAccuracy = gpsUtils.getBestProviderForHighAccuracy();

            if(TextUtils.isEmpty(providerWithHigherAccuracy)){
                Location location = new Location("");
                String providerCaptorGeocoordinates = "";
                Integer hasGPS = phoneParametersService.hasGPS() ? 1 : 0;
                Integer isGPSEnabled = phoneParametersService.isGPSEnabled() ? 1 : 0;
                Integer isNetworkEnabled = phoneParametersService.isNetworkEnabled() ? 1 : 0;
                String message = LanguageService.getValue(context, "geoCoordinate.noProviderError");
                long precision = 0;
                finish(location, providerCaptorGeocoordinates, hasGPS, isGPSEnabled, isNetworkEnabled, message, precision);
            } else {
                try {
                    // A minimum time and distance of 0 take every update; the first one ends the
                    // request through finish. If permission is missing, the exception is only
                    // logged and the timeout still runs, so the request ends in timeOut.
                    locationManager.requestLocationUpdates(providerWithHigherAccuracy, 0, 0, locationListener);
                } catch (SecurityException e){
                    e.printStackTrace();
                }
                startTimeOutCounter();
            }
        } else {
            if (this.provider == null) {
                Location location = new Location("");
                String providerCaptorGeocoordinates = "";
                Integer hasGPS = phoneParametersService.hasGPS() ? 1 : 0;
                Integer isGPSEnabled = phoneParametersService.isGPSEnabled() ? 1 : 0;
                Integer isNetworkEnabled = phoneParametersService.isNetworkEnabled() ? 1 : 0;
                String message = LanguageService.getValue(context, "geoCoordinate.noProviderError");
                long precision = 0;
                finish(location, providerCaptorGeocoordinates, hasGPS, isGPSEnabled, isNetworkEnabled, message, precision);
            } else {
                // A cancel that lands while the start is posted leaves nothing registered and no
                // timer running.
                if(!canceled) {
                    // Runs on each start, including the restart after a timeout fallback.
                    onStartRequest();
                    if (this.provider.equalsIgnoreCase(BOTH_PROVIDER)) {
                        try {
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            locationManager.requestLocationUpdates(this.provider, 0, 0, locationListener);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                    startTimeOutCounter();
                }
            }
        }
    }

    /**
     * The task runs once, on the Timer's own thread.
     */
    private void startTimeOutCounter(){
        if (timeOutMillis > 0) {
            TimerTask updateTask = new TimerTask() {
                @Override
                public void run() {
                    timeOut();
                }
            };
            timer = new Timer();
            timer.schedule(updateTask, timeOutMillis);
        }
    }

    /**
     * Runs on the timer thread and removes the listener before any restart so that old updates
     * stop.
     */
    private synchronized void timeOut() {
        try {
            locationManager.removeUpdates(locationListener);
        } catch (SecurityException e){

        }
        if(highAccuracy) {
            // Clearing the flag makes the posted restart use the provider chosen from system
            // parameters.
            highAccuracy = false;
            defineProviderFromSystemParameters();
            postRequestAtMainLooper();
        } else {
            // The second stage applies only when the current provider is exactly GPS. If the
            // accuracy setting led to BOTH_PROVIDER, this timeout ends the request.
            if (systemParameters.getGpsProviderType() == GPSProviderType.GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK
                    && provider != null && provider.equals(LocationManager.GPS_PROVIDER) &&
                    phoneParametersService.isNetworkEnabled()) {
                // setProvider can still produce null if LocationManager reports network off; the
                // posted start then fails with the no-provider message.
                setProvider(LocationManager.NETWORK_PROVIDER);
                postRequestAtMainLooper();
            } else {
                finishByTimeOut();
            }
        }
    }

    /**
     * Runs once per instance. onCanceled comes before finish, and finish then skips both hooks
     * because canceled is set. If the request was never started or already ended, finish returns
     * at once.
     */
    public synchronized void cancel(){
        if(!canceled){
            canceled = true;
            onCanceled();
            finish(new Location(""), "", hasGPS(), isGPSEnabled(), isNetworkEnabled(), "", 0);
        }
    }

    public void enableHighAccuracy(){
        // Read when the request starts, so it affects the first attempt only if called before
        // requestGeoPosition.
        this.highAccuracy = true;
    }

    boolean geocoordinateOutOfPrecisionOnExecution(Location location){
        // A true result also posts a short toast on the main thread, because this can be called
        // from a non-UI thread.
        if(gpsUtils.geocoordinateOutOfMinimalPrecisionOnExecution(location)){
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getString(R.string.geocoordinateOutOfPreciosionMessage), Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        }
        return false;
    }

    public Context getContext() {
        return context;
    }

    protected int hasGPS() {
        return phoneParametersService.hasGPS() ? 1 : 0;
    }

    protected int isGPSEnabled() {
        return phoneParametersService.isGPSEnabled() ? 1 : 0;
    }

    protected int isNetworkEnabled() {
        return phoneParametersService.isNetworkEnabled() ? 1 : 0;
    }

    public boolean isRequestOnGoing() {
        return requestOnGoing;
    }

    public void requestGeoPosition() {
        // The configured timeout is in seconds, so 30 becomes 30000 ms.
        int timeOutMillis = systemParameters.getTimeOutGps() * 1000;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        requestGeoPosition(locationManager, timeOutMillis);
    }

    public synchronized void requestGeoPosition(LocationManager locationManager, int timeOutMillis) {
        // A second call returns silently, even after the first has finished.
        if (requested) {
            return;
        }
        requested = true;
        requestOnGoing = true;
        this.timeOutMillis = timeOutMillis;
        // Must be assigned before defineProviderFromSystemParameters, because setProvider queries
        // this locationManager.
        this.locationManager = locationManager;

        defineProviderFromSystemParameters();

        this.locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            // The first fix ends the request; later updates hit the guard in finish.
            @Override
            public synchronized void onLocationChanged(Location location) {
                // The rounded accuracy in metres is passed as precision.
                finish(location, location.getProvider(), hasGPS(), isGPSEnabled(), isNetworkEnabled(), "", Math.round(location.getAccuracy()));
            }
        };
        // Start directly on the main thread; from any other thread, post the start so the updates
        // get a looper.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            startRequestWithCurrentProvider();
        } else {
            postRequestAtMainLooper();
        }
    }

}
