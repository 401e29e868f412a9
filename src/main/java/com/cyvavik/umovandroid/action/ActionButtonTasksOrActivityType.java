package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.ActivityType;

/**
 * Activity type entry of the side menu (old interface): shows the tasks of that activity type.
 */
public class ActionButtonTasksOrActivityType extends LinkedAction {

	private final ActivityType activityType;

	public ActionButtonTasksOrActivityType(Activity activity, ActivityType activityType) {
		super(activity, true);
		this.activityType = activityType;
	}

	@Override
	public void doAction() {
		ActionShowTasks actionShowTasks = new ActionShowTasks(getActivity());
		// The activity type is handed to ActionShowTasks as given, null included; this action does
		// nothing else with it.
		actionShowTasks.setActivityTypeForOldUi(activityType);
		getResult().setNextAction(actionShowTasks);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
