package com.cyvavik.umovandroid.service;

import com.facebook.AccessToken;

/**
 * The agent's Facebook session, as the Facebook SDK keeps it after its login.
 */
public class FacebookService {

	private static FacebookService instance;

	private FacebookService() {
	}

	public static synchronized FacebookService getInstance() {
		if (instance == null) {
			instance = new FacebookService();
		}
		return instance;
	}

	/**
	 * The token of the current Facebook login, or null when the agent is not logged in Facebook.
	 */
	public AccessToken getAccessToken() {
		return AccessToken.getCurrentAccessToken();
	}
}
