/*
 * Starts an automatic login by creating a login for automatic authentication and chaining the
 * visitor authentication action with it. The action reports that it must be retried. Its retry
 * shows a confirmation message: a yes answer repeats the visitor login, and a no answer chains an
 * exit action.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionExit;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.type.ActionMessageType;

public class ActionDoLoginWithAutomaticAuthentication extends LinkedAction {

	public ActionDoLoginWithAutomaticAuthentication(Activity activity) {
		super(activity);
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void doAction() {
		doLoginAsVisitor();
	}

	private void doLoginAsVisitor() {
		LoginService loginService = new LoginService(getActivity());
		Login login = loginService.createLoginForAutomaticAuthentication();
		getResult().setNextAction(new ActionDoLoginWithVisitorAuthentication(getActivity(), login));
	}

	@Override
	public void retryAction() {
		showRetryMessage();

		
	}

	@Override
	public boolean mustRetryAction() {
		return true;
	}

	private void showRetryMessage() {
		String messageString = getActivity().getResources().getString(R.string.doLoginWithAutomaticAuthenticationRetryMessage);
		// The dismissal callback branches on the boolean answer: true repeats the visitor login,
		// and false sets the exit action as the next action.
		ActionMessage actionRetryMessage = new ActionMessage(null, messageString, ActionMessageType.CONFIRMATION, new ActionMessage.ActionMessageCallback() {
			@Override
			public void onMessageDismissed(boolean result) {
				if (result) {
					retryLogin();
				} else {
					exitApp();
				}
			}
		});

		getResult().setMessage(actionRetryMessage);
	}

	private void retryLogin() {
		doLoginAsVisitor();		
	}

	private void exitApp() {
		ActionExit actionExit = new ActionExit(getActivity());
		getResult().setNextAction(actionExit);
	}

	public void saveStateForRestore() {

	}
	
}
