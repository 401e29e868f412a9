package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.service.ClearDataService;

/**
 * Runs when the sync server reports that this device was deprecated for the agent: the server's
 * message is shown and, once closed, the local data is cleared and the login screen opened.
 */
public class ActionDeprecatedDeviceFlow extends LinkedAction {

	private final String message;

	public ActionDeprecatedDeviceFlow(Activity activity, String message) {
		// No processing dialog, since this action only hands the server's message on to the clear
		// data service.
		super(activity, false);
		this.message = message;
	}

	@Override
	public void doAction() {
		new ClearDataService(getActivity()).showMessageAndBackToLoginScreen(message, true);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
