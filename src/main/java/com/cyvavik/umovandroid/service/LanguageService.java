package com.cyvavik.umovandroid.service;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.cyvavik.umovandroid.dao.LanguageDAO;
import com.cyvavik.umovandroid.language.DefaultLanguage;
import com.cyvavik.umovandroid.language.LanguageES;
import com.cyvavik.umovandroid.lib.language.LanguageExpressionsRetriever;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.type.LanguageOption;

import java.util.Locale;
import java.util.Map;

/**
 * Texts of the app in the language kept in the system parameters. The texts the server sends for
 * the environment (LANGUAGE table) come first; then the built-in dictionary of the language:
 * Spanish reads LanguageES, every other option the default (Portuguese) one. A key that none of
 * them knows is returned as it is. Language and texts are process-wide.
 */
public class LanguageService extends Service {

	/**
	 * Shared by every instance and context. select always sets the option and the dictionary
	 * together.
	 */
	private static LanguageOption currentOption;
	private static DefaultLanguage currentLanguage;
	private static Map<String, String> serverExpressions;

	public LanguageService(Context context) {
		super(context);
	}

	/**
	 * Text of the key in the current language; params fill the {0}, {1}... placeholders.
	 */
	public static String getValue(Context context, String key, Object... params) {
		String value = findExpression(context, key);
		if (value == null) {
			value = key;
		}
		// Placeholders are replaced in index order. Example: "Hi {0}" with "Ana" gives "Hi Ana". A
		// placeholder with no param stays as it is, and a param containing "{1}" is replaced again
		// by the next param.
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				value = value.replace("{" + i + "}", String.valueOf(params[i]));
			}
		}
		return value;
	}

	/**
	 * A string resource in the current language, whatever the device's own language is.
	 */
	public static String getStringByResources(Context context, int resourceId) {
		// Called only so that currentOption is set before toLocale reads it.
		getLanguage(context);
		// A copy is changed, so the app's own resources keep their configuration.
		Configuration configuration = new Configuration(context.getResources().getConfiguration());
		configuration.setLocale(toLocale(currentOption));
		return context.createConfigurationContext(configuration).getResources().getString(resourceId);
	}

	/**
	 * The server's text for the key, else the dictionary's; null when neither has it.
	 */
	private static String findExpression(Context context, String key) {
		// Server texts override the dictionary key by key.
		String value = getServerExpressions(context).get(key);
		if (value == null) {
			value = getLanguage(context).getValue(key);
		}
		return value;
	}

	/**
	 * Loaded from the database on first use and cached until saveLanguageExpressions clears it.
	 */
	private static synchronized Map<String, String> getServerExpressions(Context context) {
		if (serverExpressions == null) {
			serverExpressions = new LanguageDAO(context).retrieveExpressions();
		}
		return serverExpressions;
	}

	private static synchronized DefaultLanguage getLanguage(Context context) {
		if (currentLanguage == null) {
			// On first use the language comes from the system parameters. After that it changes
			// only through setDefaultLocale.
			select(LanguageOption.getOptionByLocaleId(new LanguageService(context).getLocaleSavedOnSystemParameters()));
		}
		return currentLanguage;
	}

	private static synchronized void select(LanguageOption option) {
		currentOption = option;
		currentLanguage = option == LanguageOption.SPANISH ? new LanguageES() : new DefaultLanguage();
	}

	private static Locale toLocale(LanguageOption option) {
		String[] parts = option.getLocaleId().split("_");
		// Expects "language_COUNTRY": "es_ES" gives new Locale("es", "ES").
		return new Locale(parts[0], parts[1]);
	}

	/**
	 * Applies the language saved in the system parameters.
	 */
	public void loadLanguage() {
		setDefaultLocale(getLocaleSavedOnSystemParameters());
	}

	/**
	 * Makes the given locale id ("pt_BR", "en_US", "es_ES") the language of the app: its
	 * dictionary, Java's default locale and the resources' configuration.
	 */
	@SuppressWarnings("deprecation")
	public void setDefaultLocale(String localeId) {
		LanguageOption option = LanguageOption.getOptionByLocaleId(localeId);
		select(option);

		Locale locale = toLocale(option);
		// Changes the default locale for the whole process, so it affects formatting outside this
		// class too.
		Locale.setDefault(locale);

		Resources resources = getContext().getResources();
		Configuration configuration = resources.getConfiguration();
		configuration.setLocale(locale);
		// Only the resources of this service's context are updated.
		resources.updateConfiguration(configuration, resources.getDisplayMetrics());
	}

	/**
	 * Locale id of the language in use, e.g. "pt_BR".
	 */
	public String getCurrentLocale() {
		// Makes sure currentOption is set before it is read.
		getLanguage(getContext());
		return currentOption.getLocaleId();
	}

	/**
	 * The locale id as the server sent it in the system parameters; null before the first sync.
	 */
	public String getLocaleSavedOnSystemParameters() {
		SystemParameters systemParameters = new SystemParametersService(getContext()).getSystemParameters();
		return systemParameters != null ? systemParameters.getLocale() : null;
	}

	/**
	 * Keeps the texts the server sent for the environment, in place of those it sent before.
	 */
	public void saveLanguageExpressions(Map<String, String> expressions) {
		// Locks the same monitor as the static synchronized methods. The cache is cleared after
		// the save, so the next lookup reloads the new texts.
		synchronized (LanguageService.class) {
			new LanguageDAO(getContext()).saveExpressions(expressions);
			serverExpressions = null;
		}
	}

	/**
	 * Lets the expressions library read its messages from the current texts.
	 */
	public LanguageExpressionsRetriever getLanguageExpressionsRetriever() {
		final Context context = getContext();
		// The texts are looked up on every call, so a later language or text change also reaches
		// the expressions library.
		return new LanguageExpressionsRetriever() {
			@Override
			protected String findExpression(String code) {
				return LanguageService.findExpression(context, code);
			}
		};
	}
}
