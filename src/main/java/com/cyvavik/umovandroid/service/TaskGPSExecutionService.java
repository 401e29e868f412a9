/*
 * Reacts to location updates by deciding, per task, whether activities bound to GPS run
 * automatically or an alert appears when the user enters or leaves a task's execution radius.
 * checkTasksExecutionRadius starts a thread that, under a lock shared by every instance, refreshes
 * task GPS state and then runs four passes in fixed order: automatic run on enter, automatic run
 * on leave, enter alerts, leave alerts. Alerts open ActivityTaskGPSExecutionAlert with an array of
 * alert data and an execution type, 0 for enter and 1 for leave, the same value
 * filterObsoleteAlertDataFromList later uses to recheck radius state. Pending alerts can be
 * replayed when an intent carries the flag set by configureIntentToShowMissingAlerts. Helper
 * services come from the service provider on each call; no fields hold state.
 */
package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyvavik.umovandroid.UMovApplication;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Location;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.TaskGPSExecutionAlertData;
import com.cyvavik.umovandroid.model.TaskGPSState;
import com.cyvavik.umovandroid.type.ActivityTaskStructuralFunctionType;
import com.cyvavik.umovandroid.view.ActivityLogin;
import com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.lib.ViewController;
import com.cyvavik.umovandroid.view.materialdesign.ActivityTasksMD;

import java.util.ArrayList;
import java.util.List;

public class TaskGPSExecutionService extends Service {

	/**
	 * Empty type whose Class object serves only as a monitor, so radius checks from any instance
	 * or thread run one at a time.
	 */
	private static class ExecutionRadiusLock { }

	public TaskGPSExecutionService(Context context) {
		super(context);
	}

	private boolean activityTaskCheckinTypeWasExecutedOnTask(long taskId) {
		ActivityTaskService activityTaskService = new ActivityTaskService(getContext());
		return activityTaskService.activityTaskTemplateWasExecutedOnTask(ActivityTaskStructuralFunctionType.CHECKIN, taskId);
	}

	private void executeActivityInBackground(ActivityTask activityTaskThatExecuteByGPS, Task task) {
		AutomaticActivityExecutionService automaticActivityExecutionService = getServiceProvider().getService(AutomaticActivityExecutionService.class);
		automaticActivityExecutionService.executeAndFinishActivityAutomaticallySynchronizedToApp(activityTaskThatExecuteByGPS, task);
	}

	/**
	 * Keeps only states that satisfy canShowAlertWhenApproachLocal.
	 */
	private List<TaskGPSState> filterTasksThatCanShowAlertWhenApproachLocal(List<TaskGPSState> tasksFromLocation) {
		List<TaskGPSState> listToShow = new ArrayList<>();
		for (TaskGPSState taskGPSState : tasksFromLocation) {
			if (canShowAlertWhenApproachLocal(taskGPSState)) {
				listToShow.add(taskGPSState);
			}
		}
		return listToShow;
	}

	/**
	 * Besides the departure rule, drops tasks whose leave alert was already shown and dismissed
	 * since leaving, so one departure does not alert twice.
	 */
	private List<TaskGPSState> filterTasksThatCanShowAlertWhenDepartLocal(List<TaskGPSState> tasksFromLocation) {
		List<TaskGPSState> listToShow = new ArrayList<>();
		for (TaskGPSState taskGPSState : tasksFromLocation) {
			if (mustShowAlertOrExecuteActivityWhenDepartLocal(taskGPSState) &&
					!taskGPSState.wasAlertShownAndDismissedSinceLeftRadius()) {
				listToShow.add(taskGPSState);
			}
		}
		return listToShow;
	}

	/**
	 * Matches on the template type string and returns the first hit, or null when no activity has
	 * that template.
	 */
	private ActivityTask findActivityFromTemplate(List<ActivityTask> activities, ActivityTaskStructuralFunctionType activityTaskTemplateType) {
		for (ActivityTask activityTask : activities) {
			if (activityTask.getActivityTaskTemplateType().equals(activityTaskTemplateType.getType())) {
				return activityTask;
			}
		}
		return null;
	}

	/**
	 * Relies on the last activity class the application recorded, not on a live view lookup.
	 */
	private boolean isAlreadyShowingRadiusAlert() {
		Class<?> activityClass = UMovApplication.getInstance().getLastActivityClass();
		return activityClass == ActivityTaskGPSExecutionAlert.class;
	}

	private boolean isLastActivityATasksListScreen() {
		Class<?> activityClass = UMovApplication.getInstance().getLastActivityClass();
		return (activityClass == ActivityTasksNew.class || activityClass == ActivityTasksMD.class);
	}

	/**
	 * Any failure getting or playing the notification ringtone is printed and swallowed, so the
	 * alert screen still opens.
	 */
	private void playAlertSound() {
		try {
			Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(getContext(), notificationSound);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Alerts need a foreground activity, and never appear over the login screen.
	 */
	private boolean screenAllowsShowAlert() {
		return (ViewController.getCurrentActivity() != null &&
				!(ViewController.getCurrentActivity() instanceof ActivityLogin));
	}

	/**
	 * Only tasks with an enter-with-alert activity become alert data; if none qualify, the empty
	 * list makes showEnterRadiusAlert do nothing.
	 */
	private void showAlertForTasksInLocation(List<TaskGPSState> tasksFromLocation) {
		if (screenAllowsShowAlert()) {
			List<TaskGPSState> listToShow = filterTasksThatCanShowAlertWhenApproachLocal(tasksFromLocation);
			List<TaskGPSExecutionAlertData> tasksWithActivitiesThatExecuteByGPSToShowAlert = new ArrayList<>();
			for (TaskGPSState taskGPSState : listToShow) {
				ActivityTask activityTaskThatExecuteByGPS =
						findActivityFromTemplate(taskGPSState.getActivitiesThatExecuteByGPS(), ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER_WITH_ALERT);

				if (activityTaskThatExecuteByGPS != null) {
					TaskGPSExecutionAlertData alertData = new TaskGPSExecutionAlertData(taskGPSState.getTask(), activityTaskThatExecuteByGPS);
					tasksWithActivitiesThatExecuteByGPSToShowAlert.add(alertData);
				}
			}
			showEnterRadiusAlert(tasksWithActivitiesThatExecuteByGPSToShowAlert);
		}
	}

	/**
	 * Requires both flags; being inside without having just entered, or the reverse, gives no
	 * alert.
	 */
	public boolean canShowAlertWhenApproachLocal(TaskGPSState taskState) {
		return taskState.isInsideExecutionRadius() && taskState.hasEnteredRadiusNow();
	}

	/**
	 * The extra defaults to false, so intents without it trigger nothing; when set, the inside
	 * pass runs before the outside pass.
	 */
	public void checkMissingAlertsForTasksInsideOrOutsideExecutionRadius(Intent intent) {
		boolean shouldShowMissingAlertsForTasksInsideExecutionRadius =
				intent.getBooleanExtra("com.cyvavik.umovandroid.service.TaskGPSExecutionService.showMissingAlertsForTasksInsideExecutionRadius", false);
		if (shouldShowMissingAlertsForTasksInsideExecutionRadius) {
			showMissingAlertsForTasksInsideExecutionRadius();
			showMissingAlertsForTasksOutsideExecutionRadius();
		}
	}

	/**
	 * The instance lock covers only creating and starting the thread, so this returns at once; the
	 * actual work is serialized on ExecutionRadiusLock.
	 */
	public synchronized void checkTasksExecutionRadius(final double latitude, final double longitude) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (ExecutionRadiusLock.class) {
					// A zero latitude or longitude is taken as no usable fix, so (0, -51.2)
					// returns before any state refresh.
					if (latitude == 0 || longitude == 0) {

						return;
					}
					try {
						TaskGPSStateService taskGPSStateService = getServiceProvider().getService(TaskGPSStateService.class);
						List<TaskGPSState> tasksFromLocation = taskGPSStateService.refreshState(latitude, longitude);
						// When the refresh yields no tasks, all four passes are skipped.
						if (tasksFromLocation.size() > 0) {
							executeAutomaticallyTasksInLocation(tasksFromLocation);
							executeAutomaticallyTasksOutLocation(tasksFromLocation);
							showAlertForTasksInLocation(tasksFromLocation);
							showAlertForTasksOutLocation(tasksFromLocation);
						}
					} catch(Exception error) {
						// Any exception is recorded to Crashlytics and ends the thread; passes
						// after the failing one do not run for this update.
						FirebaseCrashlytics.getInstance().recordException(error);
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * Sets the flag that checkMissingAlertsForTasksInsideOrOutsideExecutionRadius reads.
	 */
	public void configureIntentToShowMissingAlerts(Intent intent) {
		intent.putExtra("com.cyvavik.umovandroid.service.TaskGPSExecutionService.showMissingAlertsForTasksInsideExecutionRadius", true);
	}

	/**
	 * Rechecks through TaskService using the last calculated distance, and returns true only when
	 * that check says the task is not inside.
	 */
	public boolean ensureTaskHasLeftExecutionRadiusAfterBeingInsideOfIt(TaskGPSState taskState) {
		TaskService taskService = getServiceProvider().getService(TaskService.class);
		return !taskService.isTaskInsideExecutionRadius(taskState.getTask(),
				taskState.getLastCalculatedDistanceToUser(), true);
	}

	/**
	 * Drops tasks outside the radius and tasks sharing a location, then runs the enter activity
	 * only if it has not already run on the task, so repeated updates inside the radius do not run
	 * it again.
	 */
	public void executeAutomaticallyTasksInLocation(List<TaskGPSState> tasksFromLocation) {
		TaskGPSStateService taskGPSStateService = getServiceProvider().getService(TaskGPSStateService.class);
		TaskActivityTaskRelationshipService taskActivityTaskRelationshipService =
				getServiceProvider().getService(TaskActivityTaskRelationshipService.class);

		List<TaskGPSState> listToExecuteActivity = taskGPSStateService.filterByRemovingTasksOutsideExecutionRadius(tasksFromLocation);
		listToExecuteActivity = taskGPSStateService.filterByRemovingTasksFromSameLocation(listToExecuteActivity);
		for (TaskGPSState taskGPSState : listToExecuteActivity) {
			ActivityTask activityTaskThatExecuteByGPS =
					findActivityFromTemplate(taskGPSState.getActivitiesThatExecuteByGPS(), ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_ENTER);
			if (activityTaskThatExecuteByGPS != null && !taskActivityTaskRelationshipService.isActivityExecutedOnTask(
					activityTaskThatExecuteByGPS, taskGPSState.getTask())) {
				executeActivityInBackground(activityTaskThatExecuteByGPS, taskGPSState.getTask());
			}
		}
	}

	/**
	 * A leave activity runs only when the departure rule holds, the activity has not yet run on
	 * the task, and the task's location exists with both latitude and longitude set.
	 */
	public void executeAutomaticallyTasksOutLocation(List<TaskGPSState> tasksFromLocation) {
		LocationService locationService = getServiceProvider().getService(LocationService.class);
		TaskActivityTaskRelationshipService taskActivityTaskRelationshipService =
				getServiceProvider().getService(TaskActivityTaskRelationshipService.class);

		for (TaskGPSState taskGPSState : tasksFromLocation) {
			if (mustShowAlertOrExecuteActivityWhenDepartLocal(taskGPSState)) {
				ActivityTask activityTaskThatExecuteByGPS =
						findActivityFromTemplate(taskGPSState.getActivitiesThatExecuteByGPS(), ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_LEAVE);
				if (activityTaskThatExecuteByGPS != null && !taskActivityTaskRelationshipService.isActivityExecutedOnTask(
						activityTaskThatExecuteByGPS, taskGPSState.getTask())) {

					Location location = locationService.retrieveByCentralId(taskGPSState.getTask().getLocationId()).getFirstElementFromQueryResult();
					if (location != null) {
						Double latitude = location.getLatitude();
						Double longitude = location.getLongitude();
						if (latitude != null && longitude != null) {
							executeActivityInBackground(activityTaskThatExecuteByGPS, taskGPSState.getTask());
						}
					}
				}
			}
		}
	}

	/**
	 * An alert is discarded when its task no longer exists, when its radius state no longer fits
	 * executionType (0 needs the task still inside, any other value needs it outside), when its
	 * activity no longer exists, or when TaskService reports the pair unavailable. Each later
	 * check runs only while nothing has been discarded, so a null task never reaches the radius
	 * check.
	 */
	public List<TaskGPSExecutionAlertData> filterObsoleteAlertDataFromList(List<TaskGPSExecutionAlertData> taskIds, int executionType) {
		List<TaskGPSExecutionAlertData> taskIdsThatAreNotObsolete = new ArrayList<>();
		TaskService taskService = getServiceProvider().getService(TaskService.class);
		ActivityTaskService activityTaskService = getServiceProvider().getService(ActivityTaskService.class);
		TaskGPSStateService taskGPSStateService = getServiceProvider().getService(TaskGPSStateService.class);

		for (TaskGPSExecutionAlertData alertData : taskIds) {
			boolean mustDiscardAlert = false;
			Task task = taskService.retrieveById(alertData.getTaskId());
			if (task == null) {
				mustDiscardAlert = true;
			}

			if (!mustDiscardAlert) {
				boolean taskStillInsideOrOutsideRadius =
						(executionType == 0) ? taskGPSStateService.isTaskInsideRadius(task) : !taskGPSStateService.isTaskInsideRadius(task);
				mustDiscardAlert = !taskStillInsideOrOutsideRadius;
			}

			if (!mustDiscardAlert) {
				ActivityTask activityTask = activityTaskService.retrieveById(alertData.getActivityId());
				if (activityTask != null) {
					mustDiscardAlert = !taskService.validateTaskAndActivityAreStillAvailable(task, activityTask).getStatus();
				} else {
					mustDiscardAlert = true;
				}
			}

			if (!mustDiscardAlert) {
				taskIdsThatAreNotObsolete.add(alertData);
			}
		}
		return taskIdsThatAreNotObsolete;
	}

	/**
	 * All three must hold: the task was inside at least once, is not inside now, and the
	 * TaskService recheck confirms it has left.
	 */
	public boolean mustShowAlertOrExecuteActivityWhenDepartLocal(TaskGPSState taskState) {
		return taskState.wasInsideExecutionRadiusAtLeastOnce() &&
				!taskState.isInsideExecutionRadius() &&
				ensureTaskHasLeftExecutionRadiusAfterBeingInsideOfIt(taskState);
	}

	/**
	 * A leave alert needs the task to have had a checkin-template activity executed and to own a
	 * leave-with-alert activity.
	 */
	public void showAlertForTasksOutLocation(List<TaskGPSState> tasksFromLocation) {
		if (screenAllowsShowAlert()) {
			List<TaskGPSState> listToShow = filterTasksThatCanShowAlertWhenDepartLocal(tasksFromLocation);
			List<TaskGPSExecutionAlertData> tasksWithActivitiesThatExecuteByGPSToShowAlert = new ArrayList<>();
			for (TaskGPSState taskGPSState : listToShow) {
				if (this.activityTaskCheckinTypeWasExecutedOnTask(taskGPSState.getTaskId())) {
					ActivityTask activityTaskThatExecuteByGPS =
							findActivityFromTemplate(taskGPSState.getActivitiesThatExecuteByGPS(), ActivityTaskStructuralFunctionType.EXECUTION_RADIUS_LEAVE_WITH_ALERT);
					if (activityTaskThatExecuteByGPS != null) {
						TaskGPSExecutionAlertData alertData = new TaskGPSExecutionAlertData(taskGPSState.getTask(), activityTaskThatExecuteByGPS);
						tasksWithActivitiesThatExecuteByGPSToShowAlert.add(alertData);
					}
				}
			}
			showLeaveRadiusAlert(tasksWithActivitiesThatExecuteByGPSToShowAlert);
		}
	}

	/**
	 * canExecuteNow and the sound are added only when the alert screen is not already showing;
	 * otherwise the intent only adds data. NEW_TASK lets the start work outside an activity
	 * context, and SINGLE_TOP reuses an alert screen already on top instead of stacking another.
	 */
	public void showEnterRadiusAlert(List<TaskGPSExecutionAlertData> tasksWithActivitiesThatExecuteByGPSToShowAlert) {
		if (tasksWithActivitiesThatExecuteByGPSToShowAlert.size() > 0) {
			Intent intent = new Intent(getContext(), ActivityTaskGPSExecutionAlert.class);
			TaskGPSExecutionAlertData[] alertData = new TaskGPSExecutionAlertData[tasksWithActivitiesThatExecuteByGPSToShowAlert.size()];
			tasksWithActivitiesThatExecuteByGPSToShowAlert.toArray(alertData);
			intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.alertDataArrayAppend", alertData);
			intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.executionType", 0);
			if (!isAlreadyShowingRadiusAlert()) {
				intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.canExecuteNow", isLastActivityATasksListScreen());
				playAlertSound();
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Same launch as the enter alert, with execution type 1 so the screen and the obsolete-alert
	 * filter treat these as leave alerts.
	 */
	public void showLeaveRadiusAlert(List<TaskGPSExecutionAlertData> tasksWithActivitiesThatExecuteByGPSToShowAlert) {
		if (tasksWithActivitiesThatExecuteByGPSToShowAlert.size() > 0) {
			Intent intent = new Intent(getContext(), ActivityTaskGPSExecutionAlert.class);
			TaskGPSExecutionAlertData[] alertData = new TaskGPSExecutionAlertData[tasksWithActivitiesThatExecuteByGPSToShowAlert.size()];
			tasksWithActivitiesThatExecuteByGPSToShowAlert.toArray(alertData);
			intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.alertDataArrayAppend", alertData);
			intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.executionType", 1);
			if (!isAlreadyShowingRadiusAlert()) {
				intent.putExtra("com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.canExecuteNow", isLastActivityATasksListScreen());
				playAlertSound();
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Locks on TaskGPSExecutionService.class, a different monitor from ExecutionRadiusLock, so
	 * only the two replay methods wait on each other.
	 */
	public void showMissingAlertsForTasksInsideExecutionRadius() {
		synchronized (TaskGPSExecutionService.class) {
			List<TaskGPSState> tasksWithPendingAlertsToShow = getServiceProvider().getService(TaskGPSStateService.class).getTasksInsideRadiusWithPendingAlertToShow();
			if (tasksWithPendingAlertsToShow.size() > 0) {
				showAlertForTasksInLocation(tasksWithPendingAlertsToShow);
			}
		}
	}

	/**
	 * Replays pending leave alerts through the same path as live updates, including the checkin
	 * requirement.
	 */
	public void showMissingAlertsForTasksOutsideExecutionRadius() {
		synchronized (TaskGPSExecutionService.class) {
			List<TaskGPSState> tasksWithPendingAlertsToShow = getServiceProvider().getService(TaskGPSStateService.class).getTasksOutsideRadiusWithPendingAlertToShow();
			if (tasksWithPendingAlertsToShow.size() > 0) {
				showAlertForTasksOutLocation(tasksWithPendingAlertsToShow);
			}
		}
	}

}
