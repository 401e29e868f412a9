/*
 * Only sets an intent for the settings screen on the action result; no shared state changes, so
 * saving for restore and undoing have nothing to do.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.view.ActivitySettings;

/**
 * Settings entry of the side menu: opens the settings screen.
 */
public class ActionShowSettings extends LinkedAction {

	public ActionShowSettings(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		getResult().setIntent(new Intent(getActivity(), ActivitySettings.class));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
