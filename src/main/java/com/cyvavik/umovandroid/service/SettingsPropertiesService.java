package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;

/**
 * Gives the build settings (settings.properties). They do not change while the app runs, so the
 * file is read once per process.
 */
public class SettingsPropertiesService extends Service {

	private static SettingsProperties settingsProperties;

	public SettingsPropertiesService(Context context) {
		super(context);
	}

	public SettingsProperties getSettingsProperties() {
		synchronized (SettingsPropertiesService.class) {
			if (settingsProperties == null) {
				settingsProperties = SettingsProperties.load();
			}
			return settingsProperties;
		}
	}

	/**
	 * True when the build hides the login screen (the app logs in by itself and exits on logoff).
	 */
	public boolean isNotShowLoginScreen() {
		return getSettingsProperties().getLoginSettings().getNotShowLoginScreen();
	}
}
