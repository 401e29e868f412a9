package com.cyvavik.umovandroid.component.additionalsettings;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Reads a field's additional settings, a JSON object whose keys are the attribute names of the
 * settings class. Empty settings give the class's defaults.
 */
public class AdditionalSettingsFactory {

    public static final AdditionalSettingsFactory INSTANCE = new AdditionalSettingsFactory();

    private AdditionalSettingsFactory() {
    }

    public <T> T createAdditionalSettings(Class<T> settingsClass, String additionalSettings) {
        T settings = null;
        if (!TextUtils.isEmpty(additionalSettings)) {
            // Gson returns null for the JSON text "null", which then falls through to the
            // defaults. Malformed JSON throws here.
            settings = new Gson().fromJson(additionalSettings, settingsClass);
        }
        if (settings == null) {
            try {
                // The settings class needs a no-argument constructor. A failure is rethrown as
                // IllegalArgumentException.
                settings = settingsClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return settings;
    }
}
