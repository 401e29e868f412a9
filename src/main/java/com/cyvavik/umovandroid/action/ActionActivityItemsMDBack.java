package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * Back command of the material design items screen, where master groups, subgroups and items are
 * shown together: the items filters are dropped and the flow goes back to the sections or the
 * activities, whichever list the section was opened from.
 */
public class ActionActivityItemsMDBack extends LinkedAction {

	public ActionActivityItemsMDBack(Activity activity) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		taskExecutionManager.clearValueToFindOnItemsSearch();
		// The tag filter and show mode are reset, to null and 0, so the items screen opens
		// unfiltered next time. ActionApplyItemsTagsFilter sets them to the tags and 3.
		taskExecutionManager.setSelectedItemsTags(null);
		taskExecutionManager.setModeShowItems(0);
		taskExecutionManager.setUsingItemList(false);

		getResult().setFinishActivity(true);

		// Groups share this screen, so the only levels left to go back to are sections or
		// activities.
		if (taskExecutionManager.isUsingSectionList()) {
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
