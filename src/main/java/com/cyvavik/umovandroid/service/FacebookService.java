package com.cyvavik.umovandroid.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * The agent's Facebook session, as the Facebook SDK keeps it after its login, and the profile
 * the sign-up is filled with (name, e-mail and city). The login runs in the SDK's own screen: the
 * screen that started it must hand its activity results to onActivityResult.
 */
public class FacebookService {

	private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_location");
	private static final String PROFILE_FIELDS = "name,email,location";

	private static FacebookService instance;

	private CallbackManager callbackManager;
	private String profileTokenValue;
	private String userName;
	private String userEmail;
	private String userCity;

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
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// An expired token counts as no login. The profile getters then clear the profile and
		// return null.
		return accessToken == null || accessToken.isExpired() ? null : accessToken;
	}

	/**
	 * Opens the Facebook login asking for the profile, e-mail and city. When the agent logs in,
	 * the profile is read and then onLoggedIn runs (on the main thread); a cancelled or failed
	 * login runs nothing.
	 */
	public void logIn(Activity activity, final Runnable onLoggedIn) {
		// Every login gets a new callback manager, and onActivityResult feeds only the latest one,
		// so results of an earlier login attempt are no longer handled.
		callbackManager = CallbackManager.Factory.create();
		LoginManager loginManager = LoginManager.getInstance();
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				loadProfile(loginResult.getAccessToken(), onLoggedIn);
			}

			@Override
			public void onCancel() {
				// The agent closed the Facebook login; the screen stays as it was.
			}

			@Override
			public void onError(FacebookException error) {
				FirebaseCrashlytics.getInstance().recordException(error);
			}
		});
		loginManager.logInWithReadPermissions(activity, READ_PERMISSIONS);
	}

	/**
	 * Hands a result of the screen that started the login to the Facebook SDK; true when it was
	 * the login's.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// This is false until a login has been started, because there is no callback manager yet.
		return callbackManager != null && callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Ends the Facebook session and forgets the profile.
	 */
	public void logOut() {
		LoginManager.getInstance().logOut();
		clearProfile();
	}

	public String getUserName() {
		ensureProfileLoaded();
		return userName;
	}

	public String getUserEmail() {
		ensureProfileLoaded();
		return userEmail;
	}

	/**
	 * The city of the profile's location ("City, State" gives "City").
	 */
	public String getUserCity() {
		ensureProfileLoaded();
		return userCity;
	}

	/**
	 * Reads the profile of the current login when it was not read for it yet; off the main thread
	 * it is read at once, on it only the values already read are given.
	 */
	private void ensureProfileLoaded() {
		AccessToken accessToken = getAccessToken();
		if (accessToken == null) {
			clearProfile();
			return;
		}
		// The profile is read once per token, so another login reads it again. On the main thread
		// the blocking executeAndWait is skipped, and the getters return what was already read,
		// possibly null.
		if (accessToken.getToken().equals(profileTokenValue) || Looper.myLooper() == Looper.getMainLooper()) {
			return;
		}
		try {
			GraphRequest request = GraphRequest.newMeRequest(accessToken, null);
			request.setParameters(profileParameters());
			GraphResponse response = request.executeAndWait();
			// With a null response or body, the profile is cleared but no token is recorded. The
			// next call off the main thread then tries again.
			readProfile(accessToken, response == null ? null : response.getJSONObject());
		} catch (Exception e) {
			// A failed read is only recorded, and the values read before are kept.
			FirebaseCrashlytics.getInstance().recordException(e);
		}
	}

	private void loadProfile(final AccessToken accessToken, final Runnable onLoaded) {
		GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				// onLoaded runs even when the profile could not be read (object null). In that
				// case the getters give null.
				readProfile(accessToken, object);
				if (onLoaded != null) {
					onLoaded.run();
				}
			}
		});
		request.setParameters(profileParameters());
		request.executeAsync();
	}

	private Bundle profileParameters() {
		Bundle parameters = new Bundle();
		parameters.putString("fields", PROFILE_FIELDS);
		return parameters;
	}

	/**
	 * This is synchronized so a read from a background getter and the login callback do not
	 * interleave their writes to the profile fields.
	 */
	private synchronized void readProfile(AccessToken accessToken, JSONObject profile) {
		clearProfile();
		if (profile == null) {
			return;
		}
		profileTokenValue = accessToken.getToken();
		// optString gives "" for a missing key, and emptyToNull turns that into null.
		userName = emptyToNull(profile.optString("name"));
		userEmail = emptyToNull(profile.optString("email"));
		JSONObject location = profile.optJSONObject("location");
		String locationName = location == null ? null : emptyToNull(location.optString("name"));
		if (locationName != null) {
			int comma = locationName.indexOf(',');
			// The city is the text before the first comma, trimmed: "Porto Alegre , RS" gives
			// "Porto Alegre", and a name without a comma is kept whole.
			userCity = (comma < 0 ? locationName : locationName.substring(0, comma)).trim();
		}
	}

	private synchronized void clearProfile() {
		profileTokenValue = null;
		userName = null;
		userEmail = null;
		userCity = null;
	}

	private static String emptyToNull(String value) {
		return TextUtils.isEmpty(value) ? null : value;
	}
}
