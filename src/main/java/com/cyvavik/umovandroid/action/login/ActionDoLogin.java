package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.LoginService;

/**
 * Picks the authentication action that comes next, based on whether a login screen exists, visitor
 * login and SMS two-factor settings.
 */
public class ActionDoLogin extends LinkedAction {

	private final Login login;

	/**
	 * Defaults to false, so SMS two-factor is used whenever it is required unless the setter is
	 * called first.
	 */
	private boolean byPassTwoFactorAuthentication;

	public ActionDoLogin(Activity activity, Login login) {
		super(activity);
		this.login = login;
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void doAction() {
		// Obtain an instance of LoginService supplying the Activity
		LoginService loginService = new LoginService(getActivity());
		// Check if there is a Login Screen
		if (loginService.isLoginScreenAvailable()) {
			// if you are logged by visitor
			if (loginService.isLoggedInAsVisitor()) {
				// Call Login with Visitor Authentication
				getResult().setNextAction(new ActionDoLoginWithVisitorAuthentication(getActivity(), login));
			} else {
				// Check if you should use 2 steps SMS Authentication
				if (loginService.mustUseTwoPhasesSMSAuthentication()) {
					// If the Authentication should be performed without 2 steps SMS Authentication
					if (this.byPassTwoFactorAuthentication) {
						// performs Authentication with User and Password
						getResult().setNextAction(new ActionDoLoginWithUserAndPasswordAuthentication(getActivity(), login));
					} else {
						// performs Authentication with SMS
						getResult().setNextAction(new ActionDoLoginWithSMSAuthenticationStep1(getActivity(), login));
					}
				} else {
					// Make Authentication username and password
					getResult().setNextAction(new ActionDoLoginWithUserAndPasswordAuthentication(getActivity(), login));
				}
			}
		} else {
			// In case of not having the Login Screen, will proceed the Authentication
			// Check if you should use 2 steps SMS Authentication
			if (loginService.mustUseTwoPhasesSMSAuthentication()) {
				// Without a login screen, SMS two-factor cannot be skipped; the bypass flag
				// applies only when the screen is shown.
				getResult().setNextAction(new ActionDoLoginWithSMSAuthenticationStep1(getActivity(), login));
			} else {
				// Make Authentication Automatic
				getResult().setNextAction(new ActionDoLoginWithAutomaticAuthentication(getActivity()));
			}
		}
	}

	public void setByPassTwoFactorAuthentication(boolean byPassTwoFactorAuthentication) {
		this.byPassTwoFactorAuthentication = byPassTwoFactorAuthentication;
	}

	public void saveStateForRestore() {

	}

}
