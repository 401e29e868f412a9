package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.model.EnabledActivity;
import com.cyvavik.umovandroid.model.LocationQueryResult;
import com.cyvavik.umovandroid.model.SyncResult;
import com.cyvavik.umovandroid.model.TaskType;
import com.cyvavik.umovandroid.service.NewTaskConfirmationService;
import com.cyvavik.umovandroid.sync.ForegroundSyncController;
import com.cyvavik.umovandroid.sync.SyncListener;

import java.util.List;

/**
 * Confirms a new task: the request for the task at the chosen location, with its dates, filters,
 * task type and the chosen activities (none when the list is null), goes to the server in a sync,
 * which brings the new task back; the task list then opens.
 */
public class ActionSendNewTaskConfirmation extends LinkedAction implements SyncListener {

	private final LocationQueryResult locationQueryResult;
	private final List<EnabledActivity> enabledActivities;
	private final TaskType taskType;
	private final NewTaskConfirmationService newTaskConfirmationService;

	public ActionSendNewTaskConfirmation(Activity activity, LocationQueryResult locationQueryResult, List<EnabledActivity> enabledActivities, TaskType taskType) {
		super(activity, true);
		this.locationQueryResult = locationQueryResult;
		this.enabledActivities = enabledActivities;
		this.taskType = taskType;
		this.newTaskConfirmationService = new NewTaskConfirmationService(activity);
	}

	@Override
	public void doAction() {
		// The confirmation is stored before the sync starts, since the sync is what sends it.
		newTaskConfirmationService.setNewTaskConfirmationForLocationUsingActivities(locationQueryResult, enabledActivities, taskType);

		// This action is the sync's listener, so onSyncEnd below decides what follows.
		new ForegroundSyncController(getActivity(), getProcessingDialog(), 2, this).sync();
	}

	@Override
	public void onSyncBegin() {
	}

	@Override
	public void onSyncEnd(final boolean success, final SyncResult syncResult, boolean afterMessage) {
		// The outcome is set through runAndCheckResult, since this runs as the sync's callback
		// rather than inside doAction.
		runAndCheckResult(new Runnable() {
			@Override
			public void run() {
				// Only a successful sync with an OK status counts; a sync that completes with any
				// other status is handled like a failed one.
				if (success && syncResult.isStatusOk()) {
					getResult().setNextAction(new ActionShowTasks(getActivity(), true));
				} else {
					// A confirmation that did not reach the server is dropped, so a later sync
					// does not create the task unasked; the sync has shown why it failed.
					newTaskConfirmationService.setNewTaskConfirmation(null);
				}
			}
		});
	}

	@Override
	public ActionBehavior getActionBehavior() {
		// No follow-up behavior and no online query: the sync only carries the stored
		// confirmation.
		return null;
	}

	@Override
	public String getDataOnlineQuery() {
		return null;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
