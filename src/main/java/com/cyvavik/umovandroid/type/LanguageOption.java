package com.cyvavik.umovandroid.type;

/**
 * Languages the user can choose in the settings. The index is the key of the option in the
 * settings list, the locale id the value kept in the system parameters and the label the
 * language key of its description.
 */
public enum LanguageOption {
	/**
	 * Indexes must match the positions in the settings list. Locale ids keep the underscore form
	 * they are stored in.
	 */
	ENGLISH(0, "en_US", "settings.language.english"),
	PORTUGUESE(1, "pt_BR", "settings.language.portuguese"),
	SPANISH(2, "es_ES", "settings.language.spanish");

	private final int index;
	private final String localeId;
	private final String label;

	LanguageOption(int index, String localeId, String label) {
		this.index = index;
		this.localeId = localeId;
		this.label = label;
	}

	/**
	 * Unknown indexes give PORTUGUESE.
	 */
	public static LanguageOption getOptionByIndex(int index) {
		for (LanguageOption option : values()) {
			if (option.getIndex() == index) {
				return option;
			}
		}
		// Both lookups fall back to PORTUGUESE, index 1, not to the first constant.
		return PORTUGUESE;
	}

	/**
	 * Matches the locale id without regard to case; unknown or null locales give PORTUGUESE.
	 */
	public static LanguageOption getOptionByLocaleId(String localeId) {
		for (LanguageOption option : values()) {
			// The call is made on the constant, so a null argument gives false, and "pt_br" still
			// matches PORTUGUESE.
			if (option.getLocaleId().equalsIgnoreCase(localeId)) {
				return option;
			}
		}
		return PORTUGUESE;
	}

	public int getIndex() {
		return index;
	}

	public String getLabel() {
		return label;
	}

	public String getLocaleId() {
		return localeId;
	}
}
