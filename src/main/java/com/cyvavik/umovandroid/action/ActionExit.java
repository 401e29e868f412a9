package com.cyvavik.umovandroid.action;

import android.app.Activity;

/**
 * Leaves the app: every screen of the app's task is closed.
 */
public class ActionExit extends LinkedAction {

	public ActionExit(Activity activity) {
		super(activity, false);
	}

	@Override
	public void doAction() {
		// Posted to the UI thread; finishAffinity closes this screen and the screens below it with
		// the same affinity.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getActivity().finishAffinity();
			}
		});
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
