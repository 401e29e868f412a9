package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.service.TaskService;

/**
 * Side menu entry of an activity that runs outside any task: the activity is executed on a fake
 * task with a fake location, marked as a side menu execution.
 */
public class ActionExecuteSideMenuActivityTask extends LinkedAction {

	private final ActivityTask activityTask;

	public ActionExecuteSideMenuActivityTask(Activity activity, ActivityTask activityTask) {
		super(activity, true);
		addConstraint(new DowntimeConstraint(getActivity()));
		this.activityTask = activityTask;
	}

	@Override
	public void doAction() {
		// The flag is set before the fake task becomes current; undoAction resets only this flag
		// and leaves the current task as it is.
		TaskExecutionManager.getInstance().setExecutionFromSideMenuActivityTask(true);
		TaskExecutionManager.getInstance().setCurrentTask(new TaskService(getActivity()).createFakeTaskWithFakeLocation());

		// The chosen activity is then selected on that fake task.
		getResult().setNextAction(new ActionSelectActivityTask(getActivity(), activityTask));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
		TaskExecutionManager.getInstance().setExecutionFromSideMenuActivityTask(false);
	}
}
