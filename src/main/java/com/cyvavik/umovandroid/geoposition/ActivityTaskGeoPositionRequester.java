/*
 * Saves a geo-position record for a task's activity once a location outcome arrives.
 * requestGeoPosition picks either a Google Play Services capture or the base LocationManager path.
 * A static list holds requesters whose native request has started: onStartRequest adds them, and
 * cancellation, failure or a finished save removes them. That list lets cancelAllRequester and
 * cancelRequesterByActivityHistory stop pending captures. The Google Play path does not call
 * onStartRequest here, so those requesters are not added to the list.
 */
package com.cyvavik.umovandroid.geoposition;

import android.content.Context;
import android.location.Location;

import com.cyvavik.umovandroid.component.GeocoordinateCaptureCallback;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.googlePlayServices.GettingGeocoordinateFromGooglePlayServices;
import com.cyvavik.umovandroid.util.GPSUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityTaskGeoPositionRequester extends GeoPositionRequester {

    private final Task task;
    private final ActivityHistorical activityHistorical;
    private final ActivityTask activityTask;
    private final ActivityType activityType;
    private final GPSUtils gpsUtils;
    private final GeoPositionHistoricalService historicalService;
    /**
     * Shared by every instance. The two static methods hold the class lock while walking it.
     */
    private static final List<ActivityTaskGeoPositionRequester> ongoingRequesters = new ArrayList<>();

    public static synchronized void cancelAllRequester(){
        // Always takes index 0 because cancel reaches onCanceled, which removes that requester and
        // shifts the rest down.
        while(ongoingRequesters.size() > 0){
            ongoingRequesters.get(0).cancel();
        }
    }

    public static synchronized void cancelRequesterByActivityHistory(ActivityHistorical activityHistorical){
        for(int i = 0; i < ongoingRequesters.size(); i++){
            ActivityTaskGeoPositionRequester requester = ongoingRequesters.get(i);
            // Identifiers are compared ignoring case.
            if(requester.activityHistorical.getIdentifier().equalsIgnoreCase(activityHistorical.getIdentifier())){
                requester.cancel();
                // cancel removed the element at i, so the next one now sits at i. For example,
                // with [A, B] and A matching, B moves to index 0, and i-- followed by i++ revisits
                // index 0.
                i--;
            }
        }
    }

    public ActivityTaskGeoPositionRequester(Context context, Task task, ActivityHistorical activityHistorical,
                                            ActivityTask activityTask, ActivityType activityType) {
        super(context);
        this.task = task;
        this.activityHistorical = activityHistorical;
        this.activityTask = activityTask;
        this.activityType = activityType;
        this.historicalService = new GeoPositionHistoricalService(context);
        this.gpsUtils = new GPSUtils(context);
    }

    private void loadGeocoordinatesFromGooglePlayServices(){
        // Capture errors and out-of-precision results both go to onFail with an empty message.
        // Progress and fake-GPS notices are ignored.
        GettingGeocoordinateFromGooglePlayServices gettingGeocoordinateFromGooglePlayServices = new GettingGeocoordinateFromGooglePlayServices(context, new GeocoordinateCaptureCallback() {
            @Override
            public void onCaptureError() {
                onFail("", null);
            }

            @Override
            public void onCaptureOutOfPrecision() {
                onFail("", null);
            }

            @Override
            public void onCaptureProgress() {

            }

            @Override
            public void onCaptureSuccess(Location location) {
                // The rounded accuracy in metres is passed as precision, for example 12.6 becomes
                // 13.
                onGetGeocoordinates(location, "Google Play Services", hasGPS(), isGPSEnabled(), isNetworkEnabled(), "", Math.round(location.getAccuracy()));
            }

            @Override
            public void onCaptureUsingFakeGps() {

            }
        }, gpsUtils);

        gettingGeocoordinateFromGooglePlayServices.loadGeocoordinates();
    }

    private void setAsOnGoing(boolean ongoing){
        if(ongoing){
            // The contains check prevents a duplicate entry when onStartRequest runs again, as it
            // does when a timeout switches from GPS to the network provider.
            if(!ongoingRequesters.contains(this)){
                ongoingRequesters.add(this);
            }
        } else {
            ongoingRequesters.remove(this);
        }
    }

    /**
     * Method to implement on searcher canceled action
     */
    @Override
    public void onCanceled() {
        setAsOnGoing(false);
    }

    @Override
    protected void onFail(String message, Throwable fault) {
        setAsOnGoing(false);
    }

    @Override
    protected void onGetGeocoordinates(Location location, String providerCaptorGeocoordinates, Integer hasGPS, Integer isGPSEnabled, Integer isNetworkEnabled, String message, long precision) {
        try {
            GeoPositionHistorical geoPositionHistorical = null;
            // A fix outside the minimal precision is not stored with its coordinates. Instead, the
            // record is built from the task and activity objects, without the captured location.
            if(geocoordinateOutOfPrecisionOnExecution(location)){
                geoPositionHistorical = historicalService.createGeoPositionHistoricalFromTaskLocationWhenTraveledDistanceIsEnabled(task, activityType, activityTask, activityHistorical);
            } else {
                geoPositionHistorical = historicalService.createGeoPositionHistoricalForActivityTask(task, activityHistorical
                , location.getLatitude()
                , location.getLongitude()
                , location
                , providerCaptorGeocoordinates
                , hasGPS, isGPSEnabled, isNetworkEnabled, message, precision);
            }

            // Either service call may give null. In that case nothing is stored, but the requester
            // still leaves the ongoing list.
            if(geoPositionHistorical != null) {
                historicalService.createAndUpdateDateAndHour(geoPositionHistorical);
            }

            // Skipped if saving throws; the failure path then removes the requester from the ongoing list.
            setAsOnGoing(false);
        } catch (Throwable e){
            e.printStackTrace();
            onFail("", e);
        }
    }

    @Override
    protected void onStartRequest() {
        setAsOnGoing(true);
    }

    @Override
    public void requestGeoPosition() {
        // The choice of capture path is made on each request from the settings GPSUtils reads.
        if(gpsUtils.mustGetGeocoordinatesOnExecutionFromGooglePlayServices()){
            loadGeocoordinatesFromGooglePlayServices();
        } else {
            super.requestGeoPosition();
        }
    }
}
