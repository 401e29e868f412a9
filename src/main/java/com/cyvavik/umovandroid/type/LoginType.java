package com.cyvavik.umovandroid.type;

/**
 * Way the agent logged in. Stored by its identifier (column loginType of AGENT).
 */
public enum LoginType {
	/**
	 * Identifiers are saved in the database, so changing or reusing one changes how saved agents
	 * are read back.
	 */
	USER_WORKSPACE_PASSWORD(0, false),
	USER_WORKSPACE_SMS(1, true),
	VISITOR(2, false),
	AUTOMATIC(3, false),
	FACEBOOK(4, false),
	USER_WORKSPACE_PASSWORD_NFC(5, false),
	USER_WORKSPACE_SMS_NFC(6, true);

	private final int identifier;
	private final boolean authenticatedWithSMS;

	LoginType(int identifier, boolean authenticatedWithSMS) {
		this.identifier = identifier;
		this.authenticatedWithSMS = authenticatedWithSMS;
	}

	/**
	 * Unknown identifiers (rows saved before the column existed hold 0) give
	 * USER_WORKSPACE_PASSWORD.
	 */
	public static LoginType parseByIdentifier(int identifier) {
		for (LoginType type : values()) {
			if (type.getIdentifier() == identifier) {
				return type;
			}
		}
		return USER_WORKSPACE_PASSWORD;
	}

	public int getIdentifier() {
		return identifier;
	}

	/**
	 * True for the logins whose second step is a code sent by SMS.
	 */
	public boolean isAuthenticatedWithSMS() {
		return authenticatedWithSMS;
	}
}
