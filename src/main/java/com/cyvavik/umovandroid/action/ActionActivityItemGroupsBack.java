package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * Back command of the item groups screen: goes up one level, to the master groups, the sections
 * or the activities, whichever list the section was opened from.
 */
public class ActionActivityItemGroupsBack extends LinkedAction {

	public ActionActivityItemGroupsBack(Activity activity) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		taskExecutionManager.clearValueToFindOnItemsSearch();
		// Cleared before the branch below, which then looks for the lists still in use: master
		// groups first, then sections, else activities.
		taskExecutionManager.setUsingGroupList(false);

		// The screen is finished in every branch, and the next action opens the level above.
		getResult().setFinishActivity(true);

		if (taskExecutionManager.isUsingMasterGroupList()) {
			getResult().setNextAction(new ActionExecuteSection(getActivity(), taskExecutionManager.getCurrentSection()));
		} else if (taskExecutionManager.isUsingSectionList()) {
			getResult().setNextAction(new ActionBackToSections(getActivity()));
		} else {
			getResult().setNextAction(new ActionBackToActivities(getActivity()));
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
