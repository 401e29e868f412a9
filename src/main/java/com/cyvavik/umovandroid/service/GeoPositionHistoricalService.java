/*
 * Stores and queries geoposition records tied to activity executions. It builds records from an
 * activity historical and its task, stamping date, hour and battery level just before saving. It
 * decides whether an activity needs GPS by reading the capture flag of its ActivityTask. Capture
 * at activity start and after finish both cancel any running requester for the activity and delete
 * its stored records, then start a high-accuracy request through a requester object. The other
 * methods pass through to the DAO for deleting, counting, reading and bulk status changes. The
 * list of records to send is de-duplicated by record key.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.dao.GeoPositionHistoricalDAO;
import com.cyvavik.umovandroid.geoposition.ActivityGeoPositionRequesterRetryAfterFinish;
import com.cyvavik.umovandroid.geoposition.ActivityTaskGeoPositionRequester;
import com.cyvavik.umovandroid.geoposition.GeoPositionRequester;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.DataResult;
import com.cyvavik.umovandroid.model.GeoPositionHistorical;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskIdChange;
import com.cyvavik.umovandroid.util.ValidateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class GeoPositionHistoricalService extends CrudService<GeoPositionHistorical> {

    private final GeoPositionHistoricalDAO dao;
    private PhoneParametersService phoneParametersService;

    public GeoPositionHistoricalService(Context context) {
        super(new GeoPositionHistoricalDAO(context));
        // The DAO built for the superclass is read back and kept as its concrete type, so the
        // geoposition-specific queries below can be called without a cast each time.
        this.dao = (GeoPositionHistoricalDAO) getDAO();
        phoneParametersService = new PhoneParametersService(context);
    }

    /**
     * Counts the first attempt plus the configured retries, so a gpsRetryCount of 2 gives 3.
     */
    private int getTotalNumberOfRetries(ActivityHistorical activityHistorical) {
        return activityHistorical.getGpsRetryCount() + 1;
    }

    public DataResult<GeoPositionHistorical> cancelAllOnGoing() {
        return this.dao.setAllToNotOnGoing();
    }

    public void cancelAndDeleteGeocoordinatesFromActivity(ActivityHistorical activityHistorical) {
        ActivityTaskGeoPositionRequester.cancelRequesterByActivityHistory(activityHistorical);
        deleteByIdentifier(activityHistorical.getIdentifier());
    }

    /**
     * Cancelling and deleting come first, so each capture starts with no stored records for this
     * activity's identifier before the new request is made.
     */
    protected void cancelAndDeleteIfNecessaryAndRequestGeoPosition(ActivityHistorical activityHistorical, GeoPositionRequester activityTaskGeoPositionRequester) {
        cancelAndDeleteGeocoordinatesFromActivity(activityHistorical);
        activityTaskGeoPositionRequester.enableHighAccuracy();
        activityTaskGeoPositionRequester.requestGeoPosition();
    }

    public void captureAfterActivityFinishForSomeMoreTime(Task task, ActivityHistorical activityHistorical) {

        // The retry after finish runs only when the activity needs GPS and no valid coordinate is
        // stored yet for its identifier; otherwise nothing happens.
        if (mustRequestGeoPositionWhenActivityTaskStarts(activityHistorical) && !thereIsValidGeocoordinatesForActivity(activityHistorical)) {
            cancelAndDeleteIfNecessaryAndRequestGeoPosition(activityHistorical, new ActivityGeoPositionRequesterRetryAfterFinish(task, activityHistorical, getContext()));
        }
    }

    public void captureAtActivityBegin(Task task, ActivityHistorical activityHistorical, ActivityTask activityTask, ActivityType activityType) {

        // Unlike the after-finish path, this does not check for existing coordinates, because they
        // are deleted before the new request anyway.
        if (mustRequestGeoPositionWhenActivityTaskStarts(activityHistorical)) {

            cancelAndDeleteIfNecessaryAndRequestGeoPosition(activityHistorical, new ActivityTaskGeoPositionRequester(getContext(), task, activityHistorical, activityTask, activityType));
        }

    }

    public DataResult<GeoPositionHistorical> changeTaskIds(List<TaskIdChange> taskIdChanges) {

        // Starts as an empty success, and each DAO result is merged in through the combining
        // constructor; an empty list returns this initial success.
        DataResult<GeoPositionHistorical> dataResult = new DataResult<>(true, "", null);

        for (TaskIdChange taskIdChange : taskIdChanges) {
            DataResult<GeoPositionHistorical> executionHistoricalDataResult = this.dao.replaceTaskIdWithCentralId(taskIdChange.getCurrentId(), taskIdChange.getNewId());
            dataResult = new DataResult<>(dataResult, executionHistoricalDataResult);
        }

        return dataResult;
    }

    public DataResult<GeoPositionHistorical> createAndUpdateDateAndHour(GeoPositionHistorical geoPositionHistorical) {
        // Both strings come from the same Date, so date and hour always describe one instant: an
        // 8-digit year-month-day and a 6-digit 24-hour time.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");
        SimpleDateFormat sdfHour = new SimpleDateFormat("HHmmss");

        Date now = new Date();
        geoPositionHistorical.setDate(sdfDate.format(now));
        geoPositionHistorical.setHour(sdfHour.format(now));
        geoPositionHistorical.setPhoneBatteryLevel(phoneParametersService.retrievePhoneBateryLevel());

        return create(geoPositionHistorical);

    }

    public GeoPositionHistorical createGeoPositionHistoricalForActivityTask(Task task, ActivityHistorical activityHistorical, double lat, double lng, Location location, String tag, Integer hasGps, Integer gpsEnabled, Integer networkEnabled, String observation, long precision) {

        // Uses action 3, the same action that createHistoricalForNotCapturedGps uses.
        GeoPositionHistorical geoPositionHistorical = createNewHistorical(task, activityHistorical, 3);

        geoPositionHistorical.setLatitude(lat);
        geoPositionHistorical.setLongitude(lng);
        boolean isMockLocation = false;
        // Mock detection needs a Location; with null, as on the task-location path, the point is
        // treated as real.
        if (location != null) {
            isMockLocation = ValidateUtils.INSTANCE.isUsingMockLocation(location, new PhoneParametersService(getContext()));
        }
        // An empty observation becomes just the resource text; a given one gets " - " and the
        // resource text appended, either the mock-location or the activity-execution string.
        if (TextUtils.isEmpty(observation)) {
            observation = getContext().getResources().getString(isMockLocation ? R.string.mockLocation : R.string.activityExecution);
        } else {
            observation = isMockLocation ? observation + " - " + getContext().getResources().getString(R.string.mockLocation) : observation + " - " + getContext().getResources().getString(R.string.activityExecution);
        }
        geoPositionHistorical.setObservation(observation);
        // A mock location replaces the caller's provider tag with "Fake GPS", whatever tag was
        // passed in.
        geoPositionHistorical.setProvider(isMockLocation ? "Fake GPS" : tag);
        geoPositionHistorical.setOnGoing(false);
        geoPositionHistorical.setHasGPS(hasGps);
        geoPositionHistorical.setGpsEnabled(gpsEnabled);
        geoPositionHistorical.setNetworkEnabled(networkEnabled);
        // Always marked valid and not ongoing. The record is returned unsaved, so the caller must
        // persist it.
        geoPositionHistorical.setGeocoordinateValid(1);
        geoPositionHistorical.setPrecision(precision);

        return geoPositionHistorical;
    }

    public GeoPositionHistorical createGeoPositionHistoricalFromTaskLocationWhenTraveledDistanceIsEnabled(Task task, ActivityType activityType, ActivityTask activityTask, ActivityHistorical activityHistorical) {
        TraveledDistanceService traveledDistanceService = TraveledDistanceService.getInstance(getContext());
        // Coordinates come from the current task held by TaskExecutionManager, not from the task
        // argument. Returns null when traveled distance is not required or either coordinate is
        // null.
        if (traveledDistanceService.mustCalculateTraveledDistance(activityType, activityTask)) {
            com.cyvavik.umovandroid.model.Location location = TaskExecutionManager.getInstance().getCurrentTask().getLocation();
            Double latitude = location.getLatitude();
            Double longitude = location.getLongitude();
            if ((latitude != null) && (longitude != null)) {
                // Passing no Location skips mock detection, and the empty observation becomes the
                // activity-execution text, to which a line about the service-location origin is
                // then added.
                GeoPositionHistorical geoPositionHistorical = createGeoPositionHistoricalForActivityTask(task, activityHistorical, latitude, longitude, null, "Google Play Services", 0, 0, 0, "", 0L);
                geoPositionHistorical.setObservation(geoPositionHistorical.getObservation() + "\nGeocoordenadas obtidas do local de atendimento");

                return geoPositionHistorical;
            }
        }

        return null;
    }

    public DataResult<GeoPositionHistorical> createHistoricalForNotCapturedGps(ActivityHistorical activityHistoryInProgress, Task task) {

        // No latitude or longitude is set here; the record is saved at once with the current date,
        // hour and battery level.
        GeoPositionHistorical geoPositionHistorical = createNewHistorical(task, activityHistoryInProgress, 3);

        return createAndUpdateDateAndHour(geoPositionHistorical);
    }

    /**
     * Copies the activity historical's identifier and activity id, the task id and task location,
     * the device GPS and network state as 1 or 0, and the total attempts. Observation starts as ""
     * rather than null.
     */
    public GeoPositionHistorical createNewHistorical(Task task, ActivityHistorical activityHistory, int action) {
        LocationService locationService = getServiceProvider().getService(LocationService.class);
        GeoPositionHistorical geoPositionHistorical = new GeoPositionHistorical();
        geoPositionHistorical.setIdentifier(activityHistory.getIdentifier());
        geoPositionHistorical.setAction(action);
        geoPositionHistorical.setActivityTaskId(activityHistory.getActivityId());
        geoPositionHistorical.setTaskId(task.getId());
        geoPositionHistorical.setLocationLatitude(locationService.getLocationLatitude(task.getLocation()));
        geoPositionHistorical.setLocationLongitude(locationService.getLocationLongitude(task.getLocation()));
        geoPositionHistorical.setObservation("");
        geoPositionHistorical.setHasGPS(phoneParametersService.hasGPS() ? 1 : 0);
        geoPositionHistorical.setGpsEnabled(phoneParametersService.isGPSEnabled() ? 1 : 0);
        geoPositionHistorical.setNetworkEnabled(phoneParametersService.isNetworkEnabled() ? 1 : 0);
        geoPositionHistorical.setNumberOfRetries(getTotalNumberOfRetries(activityHistory));
        return geoPositionHistorical;
    }

    public DataResult<GeoPositionHistorical> deleteByIdentifier(String identifier) {
        return dao.deleteByIdentifier(identifier);
    }

    public DataResult<GeoPositionHistorical> deleteByIds(String ids) {
        return dao.deleteByIds(ids);
    }

    public int getHistoricalsToSendCount() {
        int historicalsToSendCount = dao.getHistoricalsToSendCount();
        return historicalsToSendCount;
    }

    /**
     * Adds distanceLastExecution over every record of the task; a task with no records gives 0.
     */
    public double getSumOfDistancesFromTask(long taskId) {

        double taskDistancesSum = 0;
        DataResult<GeoPositionHistorical> result = retrieveByTask(taskId);
        List<GeoPositionHistorical> geoPositionHistoricals = result.getQueryResult();
        for (GeoPositionHistorical geoPositionHistorical : geoPositionHistoricals) {

            double distanceLastExecution = geoPositionHistorical.getDistanceLastExecution();
            taskDistancesSum += distanceLastExecution;
        }

        return taskDistancesSum;
    }

    /**
     * Activities that don't need GPS count as complete; the others need at least one valid
     * coordinate stored under their identifier.
     */
    public boolean isGpsCompleteForActivity(ActivityHistorical activityHistorical) {

        if (mustRequestGeoPositionWhenActivityTaskStarts(activityHistorical)) {

            return thereIsValidGeocoordinatesForActivity(activityHistorical);
        }

        return true;
    }

    public void markCompletedActivitiesAsSynchronized() {
        this.dao.markCompletedActivitiesAsSynchronized();
    }

    public boolean mustRequestGeoPositionWhenActivityTaskStarts(ActivityHistorical activityHistorical) {

        // Each call reads the ActivityTask from storage, by the historical's activity id.
        ActivityTaskService activityTaskService = new ServiceProvider(getContext()).getService(ActivityTaskService.class);
        ActivityTask activityTask = new ActivityTask();
        activityTask.setId(activityHistorical.getActivityId());
        DataResult<ActivityTask> dataResult = activityTaskService.retrieve(activityTask);
        // A failed or empty lookup returns false, so the activity is treated as not needing GPS.
        if (dataResult.isOkAndNotEmpty()) {

            activityTask = dataResult.getQueryResult().get(0);
            boolean captureGPS = activityTask.isCaptureGps();

            return captureGPS;
        }

        return false;
    }

    public GeoPositionHistorical retrieveByIdentifier(String identifier) {
        return this.dao.retrieveByIdentifier(identifier);
    }

    public DataResult<GeoPositionHistorical> retrieveByTask(long taskId) {
        return dao.retrieveByTask(taskId);
    }

    public List<GeoPositionHistorical> retrieveUniqueHistoricalsToSend() {

        List<GeoPositionHistorical> geoPositionHistoricals = this.dao.retrieveHistoricalsToSend().getQueryResult();

        List<GeoPositionHistorical> unique = new ArrayList<>();
        HashSet<String> set = new HashSet<>();

        // Keeps the first record for each key in DAO order and drops later ones; for example, keys
        // A, B, A give A, B.
        for (GeoPositionHistorical geoPositionHistorical : geoPositionHistoricals) {
            if (!set.contains(geoPositionHistorical.getKey())) {
                unique.add(geoPositionHistorical);
                set.add(geoPositionHistorical.getKey());
            }
        }

        return unique;
    }

    public boolean thereIsValidGeocoordinatesForActivity(ActivityHistorical activityHistorical) {
        int validCoordinatesCount = this.dao.getValidCoordinatesCountByIdentifier(activityHistorical.getIdentifier());
        return validCoordinatesCount > 0;
    }

    public DataResult<GeoPositionHistorical> updateToActivityCompleteByIdentifier(String identifier, boolean activityComplete) {
        return this.dao.updateToActivityCompleteByIdentifier(identifier, activityComplete);
    }
}
