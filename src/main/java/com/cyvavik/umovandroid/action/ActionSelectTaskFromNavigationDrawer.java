/*
 * Handles picking a task from the navigation drawer. It queues either a new task selection or a
 * suspend-or-cancel of the current activity, depending on the screen it was called from.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Task;

// Action to select a task from navigation drawer
public class ActionSelectTaskFromNavigationDrawer extends LinkedAction {

	private Task task;
	private boolean isActivityScreen;

	public ActionSelectTaskFromNavigationDrawer(Activity activity, Task task, boolean isActivityScreen) {
		super(activity, false);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));

		this.task = task;
		this.isActivityScreen = isActivityScreen;
	}

	@Override
	public void doAction() {
		// Re-selecting the task already held by TaskExecutionManager returns with an empty result,
		// so the screen stays as it is.
		if (TaskExecutionManager.getInstance().getCurrentTask().getId() == task.getId()) {
			return;
		}

		if (isActivityScreen) {
			// On the activity screen the task is selected without the activities list and with
			// availability checks. Elsewhere the current activity is first suspended or cancelled,
			// with the target task passed along.
			getResult().setNextAction(new ActionSelectTask(getActivity(), task, false, false, true));
		}
		else {
			getResult().setNextAction(new ActionSuspendOrCancelActivity(getActivity(), true, task));
		}
	}

	@Override
	public void saveStateForRestore() {
		// intentionally does nothing
	}

	@Override
	public void undoAction() {
		// intentionally does nothing
	}
}
