package com.cyvavik.umovandroid.lib.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Formats numeric answers to a field's decimal count, and converts durations between
 * milliseconds and "HH:mm:ss".
 */
public class NumberFormatter {

	private String value;

	public NumberFormatter() {
	}

	public NumberFormatter(String value) {
		this.value = value;
	}

	/**
	 * Reads "1234.5", "1234,5" and "1.234,5"; null when the text is not a number.
	 */
	private BigDecimal parse(String text) {
		if (text == null) {
			return null;
		}
		String number = text.trim();
		if (number.length() == 0) {
			return null;
		}
		int lastComma = number.lastIndexOf(',');
		int lastDot = number.lastIndexOf('.');
		// A lone comma is taken as a decimal separator, so "1,234" reads as 1.234, not 1234.
		if (lastComma > lastDot) {
			// The comma is the decimal separator and dots group thousands.
			number = number.replace(".", "").replace(',', '.');
		} else if (lastComma != -1) {
			// The dot is the last separator here, so commas group thousands: "1,234.5" gives
			// 1234.5.
			number = number.replace(",", "");
		}
		try {
			// BigDecimal also takes a sign and an exponent, so "-1e3" is read as -1000.
			return new BigDecimal(number);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * Same as toString(decimals, completeWithZeros, true).
	 */
	public String toString(int decimals, boolean completeWithZeros) {
		return toString(decimals, completeWithZeros, true);
	}

	/**
	 * Writes the value with at most the given decimals and "." as separator; completeWithZeros
	 * pads to exactly that many ("12345" with 2 gives "12345.00"), rounding rounds half up
	 * instead of cutting ("2.675" with 2 gives "2.68" rounded, "2.67" cut). Text that is not a
	 * number is returned as it is.
	 */
	public String toString(int decimals, boolean completeWithZeros, boolean rounding) {
		BigDecimal number = parse(value);
		if (number == null) {
			return value == null ? "" : value;
		}
		// Negative decimal counts are treated as 0.
		int scale = Math.max(decimals, 0);
		BigDecimal scaled = number.setScale(scale, rounding ? RoundingMode.HALF_UP : RoundingMode.DOWN);
		// "12.50" strips to "12.5". "100.00" strips to 1E+2 with scale -2, which is why the scale
		// is reset to 0 to write "100".
		if (!completeWithZeros && scaled.scale() > 0) {
			scaled = scaled.stripTrailingZeros();
			if (scaled.scale() < 0) {
				scaled = scaled.setScale(0);
			}
		}
		return scaled.toPlainString();
	}

	@Override
	public String toString() {
		return value == null ? "" : value;
	}

	/**
	 * "HH:mm:ss" with at least two hour digits; a negative span is written with a leading "-",
	 * as in "-01:00:00".
	 */
	public String convertMillisecondsToHoursMinutesAndSeconds(long milliseconds) {
		long absolute = Math.abs(milliseconds);
		// Hours do not wrap at 24, so 90000000 ms gives "25:00:00". Milliseconds are dropped, so
		// 1500 gives "00:00:01".
		long hours = TimeUnit.MILLISECONDS.toHours(absolute);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(absolute) % 60;
		long seconds = TimeUnit.MILLISECONDS.toSeconds(absolute) % 60;
		String text = String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		return milliseconds < 0 ? "-" + text : text;
	}

	/**
	 * Reverse of convertMillisecondsToHoursMinutesAndSeconds; empty or malformed text gives 0.
	 */
	public long getMillisecondsFromHoursMinutesAndSeconds(String hoursMinutesAndSeconds) {
		if (StringUtils.isEmpty(hoursMinutesAndSeconds)) {
			return 0;
		}
		String text = hoursMinutesAndSeconds.trim();
		boolean negative = text.startsWith("-");
		if (negative) {
			text = text.substring(1);
		}
		// Parts are not range-checked: "1:75:0" gives 1 hour 75 minutes.
		String[] parts = text.split(":");
		if (parts.length != 3) {
			return 0;
		}
		try {
			long milliseconds = TimeUnit.HOURS.toMillis(Long.parseLong(parts[0]))
					+ TimeUnit.MINUTES.toMillis(Long.parseLong(parts[1]))
					+ TimeUnit.SECONDS.toMillis(Long.parseLong(parts[2]));
			return negative ? -milliseconds : milliseconds;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
