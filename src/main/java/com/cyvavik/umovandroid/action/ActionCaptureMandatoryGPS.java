package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.geoposition.ActivityGeoPositionRequesterMandatoryRetry;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;

/*
 * Action created for the mandatory GPS geo-position request
 */
public class ActionCaptureMandatoryGPS extends LinkedAction {
    private final Task task;
    private final ActivityType activityType;
    private final ActivityTask activityTask;
    private final ActivityHistorical activityHistorical;

    private final GeoPositionHistoricalService geoPositionHistoricalService;
    private ActivityGeoPositionRequesterMandatoryRetry activityGeoPositionRequesterMandatoryRetry;


    /**
     * The parameter aTask is stored as task. The geo-position service is created once per action
     * and reused in doAction.
     */
    public ActionCaptureMandatoryGPS(Activity activity, Task aTask, ActivityHistorical activityHistorical, ActivityTask activityTask,
                                     ActivityType activityType) {
        super(activity, false);

        task = aTask;
        this.activityType = activityType;
        this.activityTask = activityTask;
        this.activityHistorical = activityHistorical;
        geoPositionHistoricalService = new GeoPositionHistoricalService(activity);
    }

    @Override
    public void doAction() {

        // A new requester is built on every run and gets the processing dialog, so it can update
        // the dialog while this thread waits.
        activityGeoPositionRequesterMandatoryRetry = new ActivityGeoPositionRequesterMandatoryRetry(getActivity(), task,
                activityHistorical,
                activityTask,
                activityType,
                getProcessingDialog());

        // when a geo-position is required at the start of the activity task, the previous
        // geo-coordinates are cleared and a new geo-position is requested
        if (geoPositionHistoricalService.mustRequestGeoPositionWhenActivityTaskStarts(activityHistorical)) {

            // cancel GPS request and clear GPS
            geoPositionHistoricalService.cancelAndDeleteGeocoordinatesFromActivity(activityHistorical);

            // request GPS position
            activityGeoPositionRequesterMandatoryRetry.requestGeoPosition();

            // Blocks this action's thread until the requester has called notify on itself, so the next
            // action is only set once the position attempt has finished. An interrupt ends the
            // wait early and the flow goes on regardless.
            synchronized (activityGeoPositionRequesterMandatoryRetry) {
                try {
                    while (!activityGeoPositionRequesterMandatoryRetry.isFinished()) {
                        activityGeoPositionRequesterMandatoryRetry.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // set the next action
            getResult()
                    .setNextAction(new ActionFinalizeActivityTask4CheckOptionalGpsRetry(getActivity()));
        }
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

}
