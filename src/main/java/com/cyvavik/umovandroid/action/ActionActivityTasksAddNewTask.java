package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.view.ActivityCreateNewTaskNew;

/**
 * Include task command: opens the screen where the agent finds or creates the location of the new
 * task.
 */
public class ActionActivityTasksAddNewTask extends LinkedAction {

	public ActionActivityTasksAddNewTask(Activity activity) {
		// Only the downtime constraint is checked. Task and activity availability is not, unlike
		// the fields and items commands.
		super(activity, false);
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void doAction() {
		getResult().setIntent(new Intent(getActivity(), ActivityCreateNewTaskNew.class));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
