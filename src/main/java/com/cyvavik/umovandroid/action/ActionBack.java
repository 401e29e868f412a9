package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * Back command of the screens that only close themselves, returning to the screen below.
 */
public class ActionBack extends LinkedAction {

	public ActionBack(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		// Only closes the screen. No next action is set, so the screen below shows again.
		getResult().setFinishActivity(true);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
