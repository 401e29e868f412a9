package com.cyvavik.umovandroid.type;

/**
 * What the transparent activity is opened for; the key travels as an int extra, where 0 means
 * nothing.
 */
public enum UseActivityTransparentAtTheMoment {
	/**
	 * Keys must stay above 0, which the extra uses for nothing.
	 */
	FAKE_GPS_VALIDATION(1);

	private final int key;

	UseActivityTransparentAtTheMoment(int key) {
		this.key = key;
	}

	public int getKey() {
		return key;
	}
}
