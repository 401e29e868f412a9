/*
 * Applies an auth response that was already received to the current agent and picks the next step.
 * On success it stores the login's password and the response's token on the agent, and marks a
 * Facebook link when a social connection mentions facebook. It then syncs online, reopens the
 * login screen for an automatic login, or finishes the login without a sync. On failure it shows
 * either the response message or, when SSL pinning is on and the message names an invalid
 * certificate, a certificate message after clearing stored public keys. In both failure cases the
 * result is marked for undo.
 */
package com.cyvavik.umovandroid.action.login;

import android.app.Activity;

import com.cyvavik.reatop.R;
import com.cyvavik.umovandroid.action.ActionGoToLogin;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.Agent;
import com.cyvavik.umovandroid.model.Login;
import com.cyvavik.umovandroid.service.AgentService;
import com.cyvavik.umovandroid.service.AuthService;
import com.cyvavik.umovandroid.service.LoginService;
import com.cyvavik.umovandroid.service.SettingsPropertiesService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.AppRuntime;

import java.util.List;

import me.zenromex.auth.client.model.AuthResponse;
import me.zenromex.auth.client.model.LoginResponse;
import me.zenromex.auth.client.model.SignUpResponse;

public class ActionDoLoginWithAuthResponse extends LinkedAction {

	private final Login login;
	private final AuthResponse authResponse;
	
	public ActionDoLoginWithAuthResponse(Activity activity, Login login,  AuthResponse authResponse) {
		super(activity);
		this.login = login;
		this.authResponse = authResponse;
	}

	@Override
	public void undoAction() {

	}

	@Override
	public void doAction() {
		AuthService authService = new AuthService(getActivity());
		AgentService agentService = new AgentService(getActivity());
		LoginService loginService = new LoginService(getActivity());
		Agent agent = agentService.getCurrentAgent();

		if(authService.isSuccessfulResponse(authResponse)) {
			agent.setPassword(login.getPassword());
			updateToken(agent);

			if(hasFacebookSocialConnection()) {
				agent.setLinkedWithFacebook(true);
			}
			
			// When an online login is required, a login started from the login screen goes
			// straight to the sync; any other login is flagged to run automatically and is routed
			// back to the login screen.
			if(loginService.mustDoOnlineLogin(login, new SystemParametersService(getActivity()))) {
				if (login.isLoginFromLoginScreen()) {
					getResult().setNextAction(new ActionDoLoginWithSync(getActivity(), login));
				} else {
					login.setMustDoLoginAutomatically(true);
					getResult().setNextAction(new ActionGoToLogin(getActivity(), login));
				}
			} else {
				// Passes false for loginOnline, since no sync runs on this path.
				getResult().setNextAction(new ActionAfterLoginSuccessful(getActivity(), agent, false, login));
			}
		} else {
			if(new SettingsPropertiesService(getActivity()).getSettingsProperties().isVerifySSLPinning() && authResponse.getMessage().contains("invalid.ssl.certificate")){
				// Stored public keys are set to null before the certificate message is shown.
				new AppRuntime(getActivity()).setPublicKeysInSharedPreferences(null);
				getResult().setMessage(getActivity().getString(R.string.certificateErrorMessage));
			} else {
				getResult().setMessage(authResponse.getMessage());
			}
			getResult().setUndo(true);
		}
	}
	
	private void updateToken(Agent agent) {
		// Only login and sign-up responses carry a token, and only a login response also supplies
		// a third-party token; any other response type leaves the agent's tokens unchanged.
		if (authResponse instanceof LoginResponse) {
			LoginResponse loginResponse = (LoginResponse) authResponse;
			agent.setToken(loginResponse.getAccessToken());
			agent.setThirdPartyToken(loginResponse.getThirdPartyToken());
		} else if (authResponse instanceof SignUpResponse) {
			SignUpResponse signUpResponse = (SignUpResponse) authResponse;
			agent.setToken(signUpResponse.getAccessToken());
		}
	}

	private boolean hasFacebookSocialConnection() {
		if (authResponse instanceof LoginResponse) {
			LoginResponse loginResponse = (LoginResponse) authResponse;
			List<String> socialConnections = loginResponse.getSocialConnections();
			if (socialConnections == null) {
				return false;
			}
			if (socialConnections.size() == 0) {
				return false;
			}
			for (String connection : socialConnections) {
				// Case-sensitive substring test on the trimmed entry, so an entry such as "
				// facebook-oauth " also counts as a Facebook connection.
				if (connection.trim().contains("facebook")) {
					return true;
				}
			}
		}
		return false;
	}

	public void saveStateForRestore() {

	}

}
