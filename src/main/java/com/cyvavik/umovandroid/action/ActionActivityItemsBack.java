package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * Back command of the items screen: drops the items search and goes up one level, to the item
 * groups, the master groups, the sections or the activities, whichever list is in use.
 */
public class ActionActivityItemsBack extends LinkedAction {

	public ActionActivityItemsBack(Activity activity) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		taskExecutionManager.clearValueToFindOnItemsSearch();
		taskExecutionManager.setCurrentItemsSearchResult(null);
		// Cleared first, so the checks below move one level up: groups, then master groups, then
		// sections, else activities.
		taskExecutionManager.setUsingItemList(false);

		getResult().setFinishActivity(true);

		if (taskExecutionManager.isUsingGroupList()) {
			// Going back to the groups opens them again through ActionExecuteMasterGroup.
			getResult().setNextAction(new ActionExecuteMasterGroup(getActivity()));
		} else if (taskExecutionManager.isUsingMasterGroupList()) {
			// The master groups are shown by executing the current section again.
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
