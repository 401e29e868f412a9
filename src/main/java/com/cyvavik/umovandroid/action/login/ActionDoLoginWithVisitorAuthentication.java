/*
 * Logs in a visitor. When the login service requires an online login, the auth service signs up a
 * guest user for the workspace and the response goes to the auth-response action. Otherwise the
 * existing agent is reused, but only if it logged in as a visitor or automatically; any other
 * agent login type ends in undo with an already-logged-in message.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.type.LoginType;

import me.zenromex.auth.client.model.SignUpResponse;

public class ActionDoLoginWithVisitorAuthentication extends LinkedAction {

	private final Login login;
	private final AgentService agentService;
	private final AuthService authService;

	public ActionDoLoginWithVisitorAuthentication(Activity activity, Login login) {
		super(activity);
		agentService = new AgentService(getActivity());
		authService = new AuthService(getActivity());
		this.login = login;
	}

	@Override
	public void doAction() {

		LoginService loginService = new LoginService(getActivity());
		Agent currentAgent = agentService.getCurrentAgent();

		// Keeps a type set by the caller, and gives VISITOR only to a null type, before the
		// online-login check reads the Login.
		if (login.getLoginType() == null) login.setLoginType(LoginType.VISITOR);

		if (loginService.mustDoOnlineLogin(login, new SystemParametersService(getActivity()))) {
			SignUpResponse response = authService.signUpGuestUser(login.getWorkspace());
			getResult().setNextAction(new ActionDoLoginWithAuthResponse(getActivity(), login, response));
		} else {
			if (currentAgent.getLoginType() == LoginType.VISITOR || currentAgent.getLoginType() == LoginType.AUTOMATIC) {
				getResult().setNextAction(new ActionAfterLoginSuccessful(getActivity(), currentAgent, false, login));
			} else {
				getResult().setUndo(true);
				getResult().setMessage(getActivity().getResources().getString(R.string.alreadyLoggedWithValidUser));
			}
		}
	}

	@Override
	public void saveStateForRestore() {}

	@Override
	public void undoAction() {

	}

}
