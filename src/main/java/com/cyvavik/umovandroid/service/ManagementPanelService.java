package com.cyvavik.umovandroid.service;

import android.content.Context;

import me.zenromex.auth.client.model.LoginResponse;

/**
 * Access of the logged agent to the management panel.
 */
public class ManagementPanelService extends Service {

	public ManagementPanelService(Context context) {
		super(context);
	}

	/**
	 * The code the management panel takes as authorization, or null when the auth server refuses
	 * it.
	 */
	public String getAuthorizationCodeForManagementPanelModule() {
		// The agent's token is what the auth server takes in exchange for the panel's code.
		String agentToken = new AgentService(getContext()).getCurrentAgent().getToken();
		LoginResponse loginResponse = new AuthService(getContext()).getAuthorizationCodeForManagementPanelModule(agentToken);
		// A null response and a refused one both give null, so callers need only check for null.
		return loginResponse != null && loginResponse.isSuccess() ? loginResponse.getAuthorizationCode() : null;
	}
}
