package com.cyvavik.umovandroid.type;

/**
 * Which location providers are used to capture a geocoordinate. Stored by its identifier.
 */
public enum GPSProviderType {
	/**
	 * GPS first, then the network provider when GPS gives nothing.
	 */
	GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK(0),
	GPS_PROVIDER_TYPE_GPS_AND_NETWORK_SIMULTANEOUSLY(1),
	GPS_PROVIDER_TYPE_ONLY_GPS(2),
	GPS_PROVIDER_TYPE_ONLY_NETWORK(3);

	private final int identifier;

	GPSProviderType(int identifier) {
		this.identifier = identifier;
	}

	/**
	 * Unknown identifiers give GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK.
	 */
	public static GPSProviderType parseByIdentifier(int identifier) {
		for (GPSProviderType type : values()) {
			if (type.getIdentifier() == identifier) {
				return type;
			}
		}
		// Identifier 0 is both the first constant and the fallback, so stored values outside 0 to
		// 3 behave like 0.
		return GPS_PROVIDER_TYPE_BEFORE_GPS_AFTER_NETWORK;
	}

	public int getIdentifier() {
		return identifier;
	}
}
