package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Item;

/**
 * Finalize command of the fields screen when nothing must be saved: the open item is closed
 * keeping the data it already has, and the activity finalization starts.
 */
public class ActionActivityFieldsFinalizeActivityWithoutSave extends ActionCancelItem {

	public ActionActivityFieldsFinalizeActivityWithoutSave(Activity activity, Item currentItem) {
		super(activity, currentItem, MODE_DONT_DELETE_DATA, TaskExecutionManager.getInstance().getCurrentSection());
	}

	@Override
	protected void executeSuccessfulFlowAfterCancel() {
		// Finalization is chained after the cancel, so the item is closed before finalization
		// begins.
		getResult().setNextAction(new ActionFinalizeActivityTask1PrePhotos(getActivity(), true));
	}
}
