package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.MasterGroup;
import com.cyvavik.umovandroid.service.FeatureToggleService;

/**
 * Choice of a master group, from the master groups list or the prior and next buttons of the items
 * screen: the master group becomes the current one and opens, on the material design items screen
 * or, in the old interface, through its item groups.
 */
public class ActionSelectMasterGroup extends LinkedAction {

	private final int position;
	private final MasterGroup masterGroup;
	private final boolean actionFromMasterGroupNavigation;
	private MasterGroup backupOfCurrentMasterGroup;
	private int backupOfIndexOfLastSelectedMasterGroup;

	public ActionSelectMasterGroup(Activity activity, int position, MasterGroup masterGroup, boolean actionFromMasterGroupNavigation) {
		super(activity, true);
		this.position = position;
		this.masterGroup = masterGroup;
		this.actionFromMasterGroupNavigation = actionFromMasterGroupNavigation;
	}

	@Override
	public void doAction() {
		TaskExecutionManager taskExecutionManager = TaskExecutionManager.getInstance();
		taskExecutionManager.setCurrentMasterGroup(masterGroup);
		// The position is kept as the last selected index, together with the group, and undo
		// restores both.
		taskExecutionManager.setIndexOfLastSelectedMasterGroup(position);

		// The feature toggle picks the screen: the old interface goes through
		// ActionExecuteMasterGroup, otherwise the material design items screen opens.
		if (new FeatureToggleService(getActivity()).getFeatureToggle().isOldUIVersion()) {
			getResult().setNextAction(new ActionExecuteMasterGroup(getActivity()));
		} else {
			ActionShowItemsMD actionShowItems = new ActionShowItemsMD(getActivity());
			// The items screen is told whether the choice came from the prior and next buttons.
			actionShowItems.setActionFromMasterGroupNavigation(actionFromMasterGroupNavigation);
			getResult().setNextAction(actionShowItems);
		}
	}

	@Override
	public void saveStateForRestore() {
		// Both the group and its index are backed up, so undo restores the pair as it was before
		// the choice.
		backupOfCurrentMasterGroup = TaskExecutionManager.getInstance().getCurrentMasterGroup();
		backupOfIndexOfLastSelectedMasterGroup = TaskExecutionManager.getInstance().getIndexOfLastSelectedMasterGroup();
	}

	@Override
	public void undoAction() {
		TaskExecutionManager.getInstance().setCurrentMasterGroup(backupOfCurrentMasterGroup);
		TaskExecutionManager.getInstance().setIndexOfLastSelectedMasterGroup(backupOfIndexOfLastSelectedMasterGroup);
	}
}
