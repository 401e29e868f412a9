/*
 * Selects a task for one specific activity task and always starts execution of that activity,
 * whether the base flow chose the details screen or execution. Both flow overrides queue
 * ActionExecuteTaskFromSelectedActivityTask with the inherited execution mode.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Task;

public class ActionSelectTasksFromSelectedActivityTask extends ActionSelectTask {

	private final ActivityTask activityTask;

	public ActionSelectTasksFromSelectedActivityTask(Activity activity, Task task, ActivityTask activityTask) {
		super(activity, task, false, activityTask);
		this.activityTask = activityTask;
	}

	private void executeTask() {
		getResult().setNextAction(new ActionExecuteTaskFromSelectedActivityTask(getActivity(), executionMode, activityTask));
	}

	@Override
	protected void flowExecuteTask() {
		executeTask();
	}

	@Override
	protected void flowViewTaskData() {
		executeTask();
	}

}
