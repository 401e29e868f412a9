/*
 * Builds an intent for the login screen, but does not start it; the intent clears the activities
 * above the login screen. It carries the login object plus flags for online-only login, logoff
 * origin and automatic login, and is stored on the action result.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.DataService;
import com.cyvavik.umovandroid.view.ActivityLogin;

public class ActionGoToLogin extends LinkedAction {

	private final Login login;
	private boolean calledFromLogoff;
	/**
	 * Field initializers run after the superclass constructor, so getActivity() already returns
	 * the activity passed to super here.
	 */
	private final DataService dataService = new DataService(getActivity());

	public ActionGoToLogin(Activity activity, Login login) {
		super(activity);
		this.login = login;
	}

	@Override
	public void doAction() {
		Intent i = new Intent(getActivity(), ActivityLogin.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("com.cyvavik.umovandroid.view.ActivityLogin.OnlineLoginOnly", dataService.mustLoginBeOnlineOnly());
		i.putExtra(Login.class.getName(), this.login);
		i.putExtra("com.cyvavik.umovandroid.view.ActivityLogin.CalledFromLogoff", calledFromLogoff);
		i.putExtra("com.cyvavik.umovandroid.view.ActivityLogin.MustDoLoginAutomatically", login.isMustDoLoginAutomatically());
		getResult().setIntent(i);
	}
	
	@Override
	public void undoAction() {
		
	}

	@Override
	public void saveStateForRestore() {
		
	}

	/**
	 * Must be called before doAction to affect the CalledFromLogoff extra; the value defaults to
	 * false.
	 */
	public void setCalledFromLogoff(boolean calledFromLogoff) {
		this.calledFromLogoff = calledFromLogoff;
	}

}
