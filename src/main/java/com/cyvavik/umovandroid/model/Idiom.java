package com.cyvavik.umovandroid.model;

/**
 * Language the agent chose on sign-up, as a locale such as "en_US".
 */
public class Idiom {

	private String locale;

	/**
	 * The locale string is stored as given; null is not rejected here.
	 */
	public Idiom(String locale) {
		this.locale = locale;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}
}
