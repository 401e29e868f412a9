package com.cyvavik.umovandroid.service;

import android.content.Context;

import com.cyvavik.umovandroid.model.settingsproperties.SettingsProperties;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Gives the build settings (settings.properties). They do not change while the app runs, so the
 * file is read once per process.
 */
public class SettingsPropertiesService extends Service {

	private static final String SETTINGS_FILE = "/settings.properties";
	private static final String DEFAULT_ROUTE_ID_KEY = "defaultRouteId";

	/**
	 * Static so the cache outlives each service instance; both fields are read and written only
	 * under the class lock.
	 */
	private static SettingsProperties settingsProperties;
	/**
	 * Boxed so that null means not read yet, while 0 is a valid cached answer.
	 */
	private static Long defaultRouteId;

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

	/**
	 * The route a new agent receives on its first sync (key "defaultRouteId" of
	 * settings.properties); 0 when the build names none or it is not a number.
	 */
	public long getDefaultRouteId() {
		synchronized (SettingsPropertiesService.class) {
			// A failed or missing read is cached as 0 too, so it is not retried in this process.
			if (defaultRouteId == null) {
				defaultRouteId = readDefaultRouteId();
			}
			return defaultRouteId;
		}
	}

	private static long readDefaultRouteId() {
		// Read from the classpath as a Java resource, not through the Android context; a missing
		// file gives 0.
		try (InputStream stream = SettingsPropertiesService.class.getResourceAsStream(SETTINGS_FILE)) {
			if (stream == null) {
				return 0;
			}
			Properties properties = new Properties();
			properties.load(stream);
			String value = properties.getProperty(DEFAULT_ROUTE_ID_KEY);
			// Surrounding spaces are allowed: " 42 " gives 42, while "abc" throws and falls
			// through to 0.
			return value == null || value.trim().isEmpty() ? 0 : Long.parseLong(value.trim());
		} catch (IOException | NumberFormatException e) {
			return 0;
		}
	}
}
