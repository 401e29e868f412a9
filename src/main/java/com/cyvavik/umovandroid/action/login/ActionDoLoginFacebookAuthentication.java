package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.service.FacebookService;

/**
 * Sign up with Facebook button of the sign-up screen: the agent signs in to Facebook and, with its
 * access token, the sign-up or login with Facebook goes on for the workspace.
 */
public class ActionDoLoginFacebookAuthentication extends LinkedAction {

	private final String workspace;

	public ActionDoLoginFacebookAuthentication(Activity activity, String workspace) {
		super(activity, false);
		this.workspace = workspace;
	}

	@Override
	public void doAction() {
		// An existing token skips the Facebook login, and the flow goes on through this action's
		// result.
		if (FacebookService.getInstance().getAccessToken() != null) {
			getResult().setNextAction(new ActionDoLoginFacebookSignUpOrLogIn(getActivity(), workspace, true));
		} else {
			// The Facebook login runs in its own screen; the flow goes on only when it gives a token.
			FacebookService.getInstance().logIn(getActivity(), new Runnable() {
				@Override
				public void run() {
					// Here the next step is started on its own with execute, not through this
					// action's result.
					new ActionDoLoginFacebookSignUpOrLogIn(getActivity(), workspace, true).execute();
				}
			});
		}
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
