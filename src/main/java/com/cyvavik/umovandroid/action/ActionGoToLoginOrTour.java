/*
 * Picks the screen that follows the start or a logoff: the tour while the settings enable it and
 * the runtime record says the tour is not done yet, the login screen otherwise. The chosen screen
 * is only set as the next action; nothing opens here.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.util.AppRuntime;

/**
 * Shows the tour the first time when the settings enable it, and the login screen otherwise.
 */
public class ActionGoToLoginOrTour extends LinkedAction {

	private final Login login;
	/**
	 * Set through setCalledFromLogoff before the action runs; only the login branch passes it on,
	 * and the tour gets no such flag.
	 */
	private boolean calledFromLogoff;

	public ActionGoToLoginOrTour(Activity activity, Login login) {
		super(activity);
		this.login = login;
	}

	@Override
	public void doAction() {
		boolean tourEnabled = new SettingsPropertiesService(getActivity()).getSettingsProperties().isTourEnabled();

		if (tourEnabled && !new AppRuntime(getActivity()).isTourDone()) {
			getResult().setNextAction(new ActionGoToTour(getActivity(), false, login));
		} else {
			ActionGoToLogin actionGoToLogin = new ActionGoToLogin(getActivity(), login);
			actionGoToLogin.setCalledFromLogoff(calledFromLogoff);
			getResult().setNextAction(actionGoToLogin);
		}
	}

	public void setCalledFromLogoff(boolean calledFromLogoff) {
		this.calledFromLogoff = calledFromLogoff;
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
