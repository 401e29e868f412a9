package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.service.FacebookService;
import com.cyvavik.umovandroid.view.ActivitySignUpWithFacebook;

/**
 * Sign-up of a Facebook user the auth server does not know yet: the sign-up screen opens for the
 * workspace, filled with the name, e-mail and city of the Facebook profile and carrying the
 * Facebook token the account is created with.
 */
public class ActionSignUpWithFacebook extends LinkedAction {

	private final String workspace;

	public ActionSignUpWithFacebook(Activity activity, String workspace) {
		super(activity, true);
		this.workspace = workspace;
	}

	@Override
	public void doAction() {
		// The token and profile are read from the shared FacebookService, so the Facebook login
		// must have left them there before this runs.
		FacebookService facebookService = FacebookService.getInstance();

		Intent intent = new Intent(getActivity(), ActivitySignUpWithFacebook.class);
		intent.putExtra(ActivitySignUpWithFacebook.EXTRA_WORKSPACE, workspace);
		// The token creates the account; name, e-mail and city only fill in the form.
		intent.putExtra(ActivitySignUpWithFacebook.EXTRA_FACEBOOK_TOKEN, facebookService.getAccessToken().getToken());
		intent.putExtra(ActivitySignUpWithFacebook.EXTRA_FACEBOOK_NAME, facebookService.getUserName());
		intent.putExtra(ActivitySignUpWithFacebook.EXTRA_FACEBOOK_EMAIL, facebookService.getUserEmail());
		intent.putExtra(ActivitySignUpWithFacebook.EXTRA_FACEBOOK_CITY, facebookService.getUserCity());
		getResult().setIntent(intent);
	}

	@Override
	public void saveStateForRestore() {
	}

	@Override
	public void undoAction() {
	}
}
