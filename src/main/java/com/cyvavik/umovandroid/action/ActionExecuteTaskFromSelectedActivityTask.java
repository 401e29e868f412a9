package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.DataResult;

import java.util.List;

/***
 * Action that is executed when a task execution is based on selection of an activity
 * task, avoiding extra flows.
 */
public class ActionExecuteTaskFromSelectedActivityTask extends ActionExecuteTask{

	private final ActivityTask activityTask;

	public ActionExecuteTaskFromSelectedActivityTask(Activity activity, int flow, ActivityTask activityTask) {
		// The parent constructor builds the availability constraint from the current task and this
		// activity task, not from the generic constraint.
		super(activity, flow, activityTask);
		this.activityTask = activityTask;
	}

	private void executeActivityTask() {
		executeProxyAction(
				new ActionSelectActivityTask(getActivity(), activityTask)
		);
	}

	/**
	 * Both the single-activity and the many-activities paths open the chosen activity task
	 * directly, ignoring the loaded list.
	 */
	@Override
	protected void forwardFlowWithOnlyOneActivityTask(List<ActivityTask> activitiesTasksList) {
		executeActivityTask();
	}

	@Override
	protected void generalFlowWithManyActivitiesTask(DataResult<ActivityTask> dataResult) {
		executeActivityTask();
	}
}
