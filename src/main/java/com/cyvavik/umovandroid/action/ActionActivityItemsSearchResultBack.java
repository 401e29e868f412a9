package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.manager.TaskExecutionManager;

/**
 * Back command of the items search result screen: the search is dropped and the screen closes,
 * back to the list the search was made from.
 */
public class ActionActivityItemsSearchResultBack extends LinkedAction {

	public ActionActivityItemsSearchResultBack(Activity activity) {
		// No processing dialog is used: only manager values are reset and the screen closes, with
		// no next action.
		super(activity, false);
	}

	@Override
	public void doAction() {
		TaskExecutionManager.getInstance().clearValueToFindOnItemsSearch();
		TaskExecutionManager.getInstance().setCurrentItemsSearchResult(null);

		getResult().setFinishActivity(true);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
