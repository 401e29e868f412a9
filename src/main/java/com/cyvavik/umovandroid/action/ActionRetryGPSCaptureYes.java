/*
 * Handles a yes answer to retrying GPS capture for the current activity. The constructor copies
 * the current task, activity task, type and historical from TaskExecutionManager. doAction raises
 * the retry count. If a position is required when the activity task starts, it deletes old
 * coordinates, starts a fresh request and blocks until the requester reports it has finished. The
 * outcome picks the next action: the automatic date and time message or the ECA-before-finalize
 * step on success, the optional-retry finalize check on failure. If no position is required, no
 * next action is set.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.geoposition.ActivityGeoPositionRequesterOptionalRetry;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.PhoneParametersService;

public class ActionRetryGPSCaptureYes extends LinkedAction {

    private final GeoPositionHistoricalService geoPositionHistoricalService;
    private final ActivityTask activityTask;
    private final ActivityType activityType;
    private final ActivityHistorical currentActivityHistorical;
    private final Task currentTask;

    private ActivityGeoPositionRequesterOptionalRetry activityGeoPositionRequesterOptionalRetry;

    public ActionRetryGPSCaptureYes(Activity activity) {
        super(activity, false);
        this.geoPositionHistoricalService = new GeoPositionHistoricalService(activity);

        // These references are taken when the action is built, so doAction uses the task state
        // from construction time, not from when it runs.
        currentTask = TaskExecutionManager.getInstance().getCurrentTask();
        activityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
        activityType = TaskExecutionManager.getInstance().getCurrentActivityType();
        currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();

    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void doAction() {
        // A new requester is built on every run and shares this action's processing dialog.
        activityGeoPositionRequesterOptionalRetry = new ActivityGeoPositionRequesterOptionalRetry(getActivity(), currentTask, currentActivityHistorical, activityTask, activityType, getProcessingDialog());

        // The count is raised before the check below, so it grows even when no position is
        // requested.
        increaseRetryCount(currentActivityHistorical);

        if (geoPositionHistoricalService.mustRequestGeoPositionWhenActivityTaskStarts(currentActivityHistorical)) {

            // Existing coordinates are cancelled and deleted before the new request, so only the
            // retried fix remains.
            geoPositionHistoricalService.cancelAndDeleteGeocoordinatesFromActivity(currentActivityHistorical);
            activityGeoPositionRequesterOptionalRetry.requestGeoPosition();

            // Blocks this thread until the requester has notified on itself; if it never notifies, the
            // action never returns.
            synchronized (activityGeoPositionRequesterOptionalRetry) {

                try {
                    // The loop checks isFinished again after each wake-up, so a wake-up before the
                    // request has finished does not end the wait.
                    while (!activityGeoPositionRequesterOptionalRetry.isFinished()) {
                        activityGeoPositionRequesterOptionalRetry.wait();
                    }
                } catch (InterruptedException e) {
                    // On interruption the wait ends and the code goes on to read isSuccess in
                    // whatever state the requester is in.
                    e.printStackTrace();
                }

            }

            if (activityGeoPositionRequesterOptionalRetry.isSuccess()) {

                PhoneParametersService phoneParametersService = new PhoneParametersService(getActivity());
                // After a successful fix, the date and time settings message comes first when the
                // phone parameters require it.
                if (phoneParametersService.mustAllowAutomaticTimeZoneAndDateAndTimeAndroidSettings()) {
                    getResult().setNextAction(new ActionShowAutomaticTimeZoneAndDateAndTimeMessage(getActivity()));
                } else {
                    getResult().setNextAction(new ActionExecuteEcaBeforeFinalizeActivity(getActivity()));
                }

            } else {
                // A failed retry hands over to the finalize check for the optional GPS retry.
                getResult().setNextAction(new ActionFinalizeActivityTask4CheckOptionalGpsRetry(getActivity()));
            }
        }

    }

    /**
     * Changes only the in-memory historical object; nothing is saved here.
     */
    private void increaseRetryCount(ActivityHistorical currentActivityHistorical) {
        currentActivityHistorical.setGpsRetryCount(currentActivityHistorical.getGpsRetryCount() + 1);
    }
}
