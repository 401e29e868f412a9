package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * Return of the scheduling page opened when an activity with a scheduling section is finalized:
 * once the scheduling is created, the finalization goes on from where it stopped to open the page.
 */
public class ActionProcessCreateSchedulingResult extends LinkedAction {

	public ActionProcessCreateSchedulingResult(Activity activity) {
		super(activity, true);
	}

	@Override
	public void doAction() {
		// Finalization picks up again at ActionExecuteEcaBeforeFinalizeActivity, the step it had
		// reached when the scheduling page opened.
		getResult().setNextAction(new ActionExecuteEcaBeforeFinalizeActivity(getActivity()));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
