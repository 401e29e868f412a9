/*
 * Sends the Facebook access token held by the Facebook service to the auth service for a workspace
 * and turns the answer into the next action. A successful answer marks the current agent as linked
 * with Facebook and chains a token-based Facebook login. That login carries the composed login
 * name and the response's conversation token. A 404 answer starts sign-up when the current agent
 * has no login, and otherwise sets a denial message. Any other failure shows a message whose
 * dismissal chains back to the login or tour screen, and marks the result for undo. When there is
 * no access token, nothing is set.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;
import android.text.TextUtils;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionGoToLoginOrTour;
import com.cyvavik.umovandroid.action.ActionMessage;
import com.cyvavik.umovandroid.action.ActionResult;
import com.cyvavik.umovandroid.action.ActionSignUpWithFacebook;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.model.sync.SyncOptions;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.FacebookService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.SyncOptionsService;

import me.zenromex.auth.client.model.LoginResponse;

public class ActionDoLoginFacebookSignUpOrLogIn extends LinkedAction implements ActionMessage.ActionMessageCallback {

	private String workspace;
	private AuthService authService;
	private SyncOptionsService syncOptionsService;
	private LoginService loginService;
	private FacebookService facebookService;
	/**
	 * Only when true does getSyncOptions build options for receiving the default route; otherwise
	 * the chained login receives null options.
	 */
	private boolean signup;

	public ActionDoLoginFacebookSignUpOrLogIn(Activity activity, String workspace, boolean signup) {
		super(activity);
		this.workspace = workspace;
		this.signup = signup;
		this.authService = new AuthService(activity);
		this.syncOptionsService = new SyncOptionsService(getActivity());
		this.loginService = new LoginService(getActivity());
		this.facebookService = FacebookService.getInstance();
	}

	@Override
	public void undoAction() {
	}

	@Override
	public void doAction() {
		try {
			AgentService agentService = new AgentService(getActivity());

			if(facebookService.getAccessToken() != null) {
				LoginResponse authResponse = authenticatedInUMovAuth(workspace, facebookService.getAccessToken().getToken());

				if (authService.isSuccessfulResponse(authResponse)) {
					Agent agent = agentService.getCurrentAgent();
					agent.setLinkedWithFacebook(true);

					// An agent without a login can only log in online
					boolean uMovFacebookLogInFromLoginScreen = !TextUtils.isEmpty(agent.getLogin());

					ActionResult result = getResult();
					// The flag is passed inverted as onlineLoginOnly, so an agent with an empty
					// login gets true and is forced onto the online path.
					result.setNextAction(new ActionDoLoginWithFacebookUsingUMovAuthToken(getActivity(), getSyncOptions(), !uMovFacebookLogInFromLoginScreen, workspace, getCurrentLogin(authResponse), authResponse.getConversationToken()));
				} else {
					// The agent's login decides the 404 case: an empty login means sign-up is
					// offered, while an existing login is refused with a message.
					if(authResponse.getStatus() == 404) { //USER NOT FOUND
						String login = agentService.getCurrentAgent().getLogin();
						if (TextUtils.isEmpty(login)) {
							signUp();
						} else {
							getResult().setMessage(getActivity().getString(R.string.userCreationDenied));
						}
					} else {
						showMessageAndGoBackToLogin(getActivity().getString(R.string.userCreationDenied));
						getResult().setUndo(true);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Callback of the message built in showMessageAndGoBackToLogin; the confirmation value is
	 * ignored, so either answer leads back to the login or tour screen.
	 */
	@Override
	public void onMessageDismissed(boolean confirmation) {
		backToLoginActivity();
	}

	private void signUp() {
		getResult().setNextAction(new ActionSignUpWithFacebook(getActivity(), workspace));
	}

	private void showMessageAndGoBackToLogin(String message) {

		// This object is passed as the callback so that dismissing the message reaches
		// onMessageDismissed.
		ActionMessage messageAction = new ActionMessage(null, message, this);
		getResult().setMessage(messageAction);

	}

	private void backToLoginActivity() {
		Login login = loginService.createLogin(null, null);

		getResult().setNextAction(new ActionGoToLoginOrTour(getActivity(), login));
	}

	private LoginResponse authenticatedInUMovAuth(String workspace, String facebookAccessToken) {
		return authService.loginFacebook(workspace, facebookAccessToken);
	}

	private String getCurrentLogin(LoginResponse authResponse) {
		// Composes the full login as the response login, a dot and the workspace; for example,
		// login "user" in workspace "ws" gives "user.ws".
		return new StringBuilder(authResponse.getLogin()).append('.').append(workspace).toString();
	}

	private SyncOptions getSyncOptions() {
		SyncOptions result = null;
		if (signup) {
			result = syncOptionsService.createSyncOptionForReceiveDefaultRoute();
		}
		return result;
	}

	@Override
	public void saveStateForRestore() {

	}
}
