package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.model.Task;

/**
 * Tap on a task of the material design task list that has no activity to execute: the selection
 * goes as for any task, so the task's data screen opens when the parameters show it, but where the
 * execution would start the agent is told the task has no activities.
 */
public class ActionSelectTaskWithoutActivities extends ActionSelectTask {

	public ActionSelectTaskWithoutActivities(Activity activity, Task task) {
		super(activity, task, false, true, true);
	}

	@Override
	protected void flowExecuteTask() {
		// Takes the place of the execution step: only a message is set, so nothing executes and no
		// next action follows.
		getResult().setMessage(getActivity().getString(R.string.noActivitiesOnTask));
	}
}
