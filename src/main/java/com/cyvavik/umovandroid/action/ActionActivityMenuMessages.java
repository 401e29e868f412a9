package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.view.ActivityListMessages;

/**
 * Messages entry of the side menu: opens the list of messages received.
 */
public class ActionActivityMenuMessages extends LinkedAction {

	public ActionActivityMenuMessages(Activity activity) {
		// No processing dialog and no constraint are used, so opening the messages list does no
		// task or downtime check.
		super(activity, false);
	}

	@Override
	public void doAction() {
		getResult().setIntent(new Intent(getActivity(), ActivityListMessages.class));
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
