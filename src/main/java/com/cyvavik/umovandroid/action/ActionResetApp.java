package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.UMovMainActivity;

/**
 * Starts the app again from its first screen in a new task, closing every screen left open, as
 * after the local data was cleared.
 */
public class ActionResetApp extends LinkedAction {

	public ActionResetApp(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		Intent intent = new Intent(getActivity(), UMovMainActivity.class);
		// NEW_TASK together with CLEAR_TASK removes every screen of the task before the first
		// screen starts, so back can't return to them.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		getResult().setIntent(intent);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
