package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * Runs when the agent stayed idle for longer than the downtime allowed by the person's custom
 * field: the session is ended without asking, which leads back to the login screen.
 */
public class ActionDowntime extends LinkedAction {

	public ActionDowntime(Activity activity) {
		super(activity, true);
	}

	@Override
	public void doAction() {
		// The logoff is chained as the next action, so it runs through ActionLogoff's own steps
		// rather than here.
		getResult().setNextAction(new ActionLogoff(getActivity(), true, false));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
