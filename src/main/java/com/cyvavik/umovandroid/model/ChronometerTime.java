package com.cyvavik.umovandroid.model;

import java.util.Locale;

/**
 * Time shown by the chronometer field, kept in milliseconds and written as "HH:mm:ss" (the field's
 * answer).
 */
public class ChronometerTime {

	private long totalMilliseconds;

	public void reset() {
		totalMilliseconds = 0;
	}

	public long toTotalMilliseconds() {
		return totalMilliseconds;
	}

	public void setValueAsTotalMilliseconds(long totalMilliseconds) {
		this.totalMilliseconds = totalMilliseconds;
	}

	/**
	 * Reads an answer written by toString ("HH:mm:ss"); an empty or unreadable answer gives zero.
	 */
	public void setValueAsString(String value) {
		// Clear first, so every early return and failed parse below leaves zero rather than the
		// previous time.
		totalMilliseconds = 0;
		if (value == null) {
			return;
		}
		String[] parts = value.trim().split(":");
		if (parts.length != 3) {
			return;
		}
		try {
			long hours = Long.parseLong(parts[0]);
			long minutes = Long.parseLong(parts[1]);
			long seconds = Long.parseLong(parts[2]);
			// For example, "01:02:03" gives (1 * 60 + 2) * 60 + 3 = 3723 seconds, which is 3723000
			// milliseconds.
			totalMilliseconds = ((hours * 60 + minutes) * 60 + seconds) * 1000;
		} catch (NumberFormatException e) {
			totalMilliseconds = 0;
		}
	}

	@Override
	public String toString() {
		// Part-seconds are dropped and hours do not wrap at 24, so 90000000 milliseconds is
		// written as "25:00:00".
		long totalSeconds = totalMilliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		// Locale.US keeps the digits ASCII whatever the device locale, so setValueAsString can
		// read them back.
		return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
	}
}
