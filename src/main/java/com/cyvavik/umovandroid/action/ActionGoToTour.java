package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.view.ActivityTour;

/**
 * Opens the tour. From inside the app (help menu, about options) the tour just closes at its end;
 * at the start it leads on to the login screen with the given login.
 */
public class ActionGoToTour extends Action {

	private final boolean comingFromInsideApplication;
	private final Login login;

	public ActionGoToTour(Activity activity, boolean comingFromInsideApplication, Login login) {
		super(activity, false);
		this.comingFromInsideApplication = comingFromInsideApplication;
		this.login = login;
	}

	@Override
	public void doAction() {
		Intent intent = new Intent(getActivity(), ActivityTour.class);
		// Both extras are always passed; the login leads to the login screen only when the tour
		// was opened at start (ActionFinishTour).
		intent.putExtra(ActivityTour.TOUR_COMING_FROM_INSIDE_APPLICATION, comingFromInsideApplication);
		intent.putExtra(ActivityTour.ID_EXTRA_LOGIN, login);
		getResult().setIntent(intent);
	}
}
