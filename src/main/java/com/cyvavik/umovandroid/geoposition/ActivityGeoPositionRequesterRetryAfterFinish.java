package com.cyvavik.umovandroid.geoposition;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.ActivityTaskService;
import com.cyvavik.umovandroid.service.ActivityTypeService;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;

/**
 * Keeps trying to capture the position of an activity that was finalized without a valid one, for
 * the time the system parameters give to the retry after finishing. The activity is already
 * complete, so whatever is stored (the position, or the record that none was captured) is marked
 * as belonging to a complete activity and goes with the next send.
 */
public class ActivityGeoPositionRequesterRetryAfterFinish extends ActivityTaskGeoPositionRequester {

    private final Task task;
    private final ActivityHistorical activityHistorical;
    private final GeoPositionHistoricalService geoPositionHistoricalService;

    public ActivityGeoPositionRequesterRetryAfterFinish(Task task, ActivityHistorical activityHistorical, Context context) {
        // The activity task is looked up once and handed on, since the call to this(...) must come
        // first and cannot use a local variable. The private constructor then gives that one task
        // to both the superclass and retrieveActivityType.
        this(context, task, activityHistorical, new ActivityTaskService(context).retrieveById(activityHistorical.getActivityId()));
    }

    private ActivityGeoPositionRequesterRetryAfterFinish(Context context, Task task, ActivityHistorical activityHistorical, ActivityTask activityTask) {
        super(context, task, activityHistorical, activityTask, retrieveActivityType(context, activityTask));
        this.task = task;
        this.activityHistorical = activityHistorical;
        this.geoPositionHistoricalService = new GeoPositionHistoricalService(context);
    }

    /**
     * Gives null when no activity task was found, so construction goes on and the superclass
     * receives a null type.
     */
    private static ActivityType retrieveActivityType(Context context, ActivityTask activityTask) {
        if (activityTask == null) {
            return null;
        }
        return new ActivityTypeService(context).retrieveById(activityTask.getActivityTypeId());
    }

    private void markAsActivityComplete() {
        // The mark goes by the historical's identifier, so everything stored under that identifier
        // is flagged as belonging to a complete activity.
        geoPositionHistoricalService.updateToActivityCompleteByIdentifier(activityHistorical.getIdentifier(), true);
    }

    @Override
    protected void onFail(String message, Throwable fault) {
        // The superclass handling runs first. The not-captured record is then created before the
        // mark, so the mark covers it too.
        super.onFail(message, fault);
        // Records that the retry after finishing captured nothing either.
        geoPositionHistoricalService.createHistoricalForNotCapturedGps(activityHistorical, task);
        markAsActivityComplete();
    }

    @Override
    protected void onGetGeocoordinates(Location location, String providerCaptorGeocoordinates, Integer hasGPS, Integer isGPSEnabled, Integer isNetworkEnabled, String message, long precision) {
        super.onGetGeocoordinates(location, providerCaptorGeocoordinates, hasGPS, isGPSEnabled, isNetworkEnabled, message, precision);
        // The mark comes after the superclass has stored the position, so the stored position is
        // included.
        markAsActivityComplete();
    }

    @Override
    public void requestGeoPosition() {
        // The native providers are asked for the time configured for the retry after finishing,
        // instead of the GPS timeout of the execution.
        int timeOutMillis = systemParameters.getGpsRetryAfterFinishActivityTimeInSeconds() * 1000;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The timeout is in milliseconds: a parameter of 30 seconds gives 30000. The product fits
        // an int up to 2147483 seconds.
        requestGeoPosition(locationManager, timeOutMillis);
    }
}
