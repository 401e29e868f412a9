package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * Leaves the current screen and goes back to the list of sections of the activity, even when it
 * has only one section.
 */
public class ActionBackToSections extends LinkedAction {

	public ActionBackToSections(Activity activity) {
		super(activity, true);
	}

	@Override
	public void doAction() {
		getResult().setFinishActivity(true);

		ActionShowSections actionShowSections = new ActionShowSections(getActivity());
		// Set so the list is shown even with a single section, because going back must land on the
		// sections screen.
		actionShowSections.setShowSectionsListWithOnlyOneRegister(true);
		getResult().setNextAction(actionShowSections);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
