/*
 * Third finalization step: it decides whether a mandatory GPS capture has to happen before the
 * optional retry check in step four. The constructor takes a snapshot of the current activity
 * task. It also builds the GPS verifier from the phone's GPS, network and connection state, read
 * once at that moment. doAction then chains to ActionCaptureMandatoryGPS, shows the verifier's
 * message, or chains to step four.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.geoposition.GPSVerifierForActivityTaskExecution;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.ActivityType;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.GeoPositionHistoricalService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.SystemParametersService;

/**
 * Checks whether a mandatory GPS capture is still missing for the activity.
 * When it is and the GPS can be used, the mandatory capture is started;
 * otherwise the flow goes on to the optional GPS retry check.
 * */
public class ActionFinalizeActivityTask3CheckMandatoryGpsRetry extends LinkedAction {

	/**
	 * Taken from TaskExecutionManager when the action is built, not when it runs.
	 */
	private final ActivityTask currentActivityTask;

	private final GeoPositionHistoricalService geoPositionHistoricalService;

	/**
	 * It is built with the GPS and network flags as they were when the constructor ran, so it does
	 * not see changes made to those settings before doAction.
	 */
	private final GPSVerifierForActivityTaskExecution gpsVerifierForActivity;

	public ActionFinalizeActivityTask3CheckMandatoryGpsRetry(Activity activity) {
		super(activity, true);

		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));

		this.geoPositionHistoricalService = new GeoPositionHistoricalService(activity);
		this.currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();

		final SystemParameters systemParameters = new SystemParametersService(activity).getSystemParameters();
		final PhoneParametersService phoneParametersService = new PhoneParametersService(activity);
		this.gpsVerifierForActivity = new GPSVerifierForActivityTaskExecution(activity, systemParameters, phoneParametersService.isGPSEnabled(), phoneParametersService.isNetworkEnabled(),
				phoneParametersService.isConnectedOnNetwork());
	}

	@Override
	public void doAction() {

		final boolean geoCoordinateComplete = geoPositionHistoricalService.isGpsCompleteForActivity(TaskExecutionManager.getInstance().getCurrentActivityHistorical());

		final boolean mandatoryGPS = currentActivityTask.isGpsMandatory();

		// All three must hold. Example: capture on, coordinates incomplete and GPS mandatory
		// starts the capture path. With capture off, the flow goes to step four even when GPS is
		// mandatory.
		if (currentActivityTask.isCaptureGps() && !geoCoordinateComplete && mandatoryGPS) {

			if (gpsVerifierForActivity.activityTaskCanBeExecuted()) {
				final Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
				final ActivityHistorical currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
				final ActivityTask currentActivityTask = TaskExecutionManager.getInstance().getCurrentActivityTask();
				final ActivityType currentActivityType = TaskExecutionManager.getInstance().getCurrentActivityType();

				// The capture action receives the task, historical, activity task and type as they
				// are in the manager when doAction runs.
				getResult().setNextAction(new ActionCaptureMandatoryGPS(getActivity(), currentTask, currentActivityHistorical, currentActivityTask, currentActivityType));
			} else {
				// No next action is set, so the finalization chain stops here with the verifier's
				// message.
				getResult().setMessage(gpsVerifierForActivity.getMessage());
			}

		} else {
			getResult().setNextAction(new ActionFinalizeActivityTask4CheckOptionalGpsRetry(getActivity()));
		}
	}

	@Override
	public void saveStateForRestore() {

	}

	@Override
	public void undoAction() {

	}

}
