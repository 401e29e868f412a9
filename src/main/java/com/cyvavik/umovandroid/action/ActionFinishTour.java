package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Login;

/**
 * Ends the tour: back to the screen that opened it when it came from inside the app, otherwise on
 * to the login screen.
 */
public class ActionFinishTour extends LinkedAction {

	private final boolean comingFromInsideApplication;
	private final Login login;

	public ActionFinishTour(Activity activity, boolean comingFromInsideApplication, Login login) {
		super(activity, false);
		this.comingFromInsideApplication = comingFromInsideApplication;
		this.login = login;
	}

	@Override
	public void doAction() {
		// The tour screen always closes.
		getResult().setFinishActivity(true);

		// From inside the app no next action is set, so the screen below the tour shows again.
		if (!comingFromInsideApplication) {
			getResult().setNextAction(new ActionGoToLogin(getActivity(), login));
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
