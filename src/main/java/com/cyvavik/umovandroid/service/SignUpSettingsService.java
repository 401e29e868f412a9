package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.settingsproperties.SignUpSettings;

/**
 * Gives the sign-up settings of the build (signup.properties), with the field labels in the
 * current language. Read each time, since the labels follow the language chosen.
 */
public class SignUpSettingsService extends Service {

	public SignUpSettingsService(Context context) {
		super(context);
	}

	public SignUpSettings getSignUpSettings() {
		// Not cached, unlike SettingsPropertiesService, so a language change shows on the next
		// call.
		return SignUpSettings.load(getContext());
	}
}
